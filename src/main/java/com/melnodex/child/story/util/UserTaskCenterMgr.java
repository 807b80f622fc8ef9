package com.melnodex.child.story.util;

import com.melnodex.child.story.data.user.UserManager;

/** The user's bought study items and tasks come with the user from the server. */
public class UserTaskCenterMgr {

    /** Re-reads them after a purchase. */
    public static void refreshTasks() {
        UserManager.getInstance().refreshUserInfo(true);
    }
}
