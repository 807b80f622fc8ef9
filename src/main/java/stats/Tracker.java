package stats;

import android.app.Activity;

import com.melnodex.base.log.Logger;
import com.umeng.analytics.MobclickAgent;

/** Reports screen and action events of an activity to analytics. */
public class Tracker {
    private static final String TAG = "Tracker";
    private final Activity activity;

    private Tracker(Activity activity) {
        this.activity = activity;
    }

    public static Tracker with(Activity activity) {
        return new Tracker(activity);
    }

    /** The activity's screen was shown. */
    public void trackPageView() {
        send("page_view");
    }

    /** A voice recording was started on the activity's screen. */
    public void trackRecordStart() {
        send("record_start");
    }

    private void send(String event) {
        if (activity == null) {
            return;
        }
        String page = activity.getClass().getSimpleName();
        Logger.d(TAG, event + ": " + page);
        MobclickAgent.onEvent(activity, event, page);
    }
}
