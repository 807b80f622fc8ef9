package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.user.UserHomeActivityV2;

/**
 * Opens the user home page (UserHomeActivityV2).
 */
public class ActivityLauncher {

    /** Opens the home page of user uid; src is the opening page's root id. */
    public static void startUserHome(Activity activity, int src, long uid, String name) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UserHomeActivityV2.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", name);
        intent.putExtra("rootid", src);
        activity.startActivity(intent);
    }

    /** Opens the signed-in user's own home page; does nothing when nobody is signed in. */
    public static void launch(Activity activity) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            startUserHome(activity, 0, user.getUid(), user.getName());
        }
    }
}
