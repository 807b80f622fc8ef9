/*
 * Closes the app on request: every tracked activity finishes, the play service stops, and with
 * killProcess the process ends.
 */
package com.melnodex.child.story;

import android.content.Context;
import android.content.Intent;

import com.melnodex.child.story.media.PlayService;

/** Leaves the app: closes its activities and the play service, and ends the process if asked. */
public class AppExitHelper {
    private final Context context;

    private AppExitHelper(Context context) {
        // Keeps the application context, so the helper holds no activity.
        this.context = context.getApplicationContext();
    }

    public static AppExitHelper getInstance(Context context) {
        // Each call builds a new helper; it has no state beyond the context.
        return new AppExitHelper(context);
    }

    public void killApp(boolean killProcess) {
        App app = App.getInstance();
        // App is null before its onCreate has run; activities are then skipped, but the service is
        // still stopped.
        if (app != null) {
            app.finishAllActivities();
        }
        context.stopService(new Intent(context, PlayService.class));
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
