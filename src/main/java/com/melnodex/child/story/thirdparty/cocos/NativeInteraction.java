package com.melnodex.child.story.thirdparty.cocos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.App;

/** Calls the native games and house ads make into the app. */
public class NativeInteraction {
    /** Resource id of the cocos game now running. */
    public static int CURRENT_RID = 0;

    /** Opens the app market's page of a package. */
    public static void OpenMarket(String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            App.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.d("NativeInteraction", "no market for " + pkg);
        }
    }
}
