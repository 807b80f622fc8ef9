package com.melnodex.child.story.util;

import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;

/** User helpers for screens. */
public class UserUtils {

    /** Keeps the stored user in step after its info changed. */
    public static void refresh() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            user.saveToPrefs();
        }
    }
}
