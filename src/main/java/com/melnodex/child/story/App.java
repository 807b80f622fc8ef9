package com.melnodex.child.story;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melnodex.child.games.babysong.ui.setting.LockActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Application: start-up (EventBus index, database, remote config), the SDKs that wait for the
 * privacy consent, the channel, the open activities, and the parents' daily time limit.
 */
public class App extends Application {
    private static final String LOCK_PREFS = "time_limit_usage";
    private static final String KEY_USED_DAY = "used_day";
    private static final String KEY_USED_MS = "used_ms";
    /** Minutes of use a day for the saved time-limit choice 0..3 (0 = no limit). */
    private static final int[] LIMIT_MINUTES = {0, 20, 40, 60};

    private static App instance;
    private static long mainThreadId;
    private static boolean eventBusInstalled;

    /** Set once the splash has run, so a push re-enters through it only on a cold start. */
    public boolean bootCompleted;
    /** True when the build names its own channel (meta-data UMENG_CHANNEL). */
    public boolean hasCustomChannel;

    private final Map<String, String> extras = new HashMap<>();
    private final List<Activity> activities = new ArrayList<>();
    private int startedActivities;
    private long foregroundSince;
    private boolean sdksInited;
    private boolean adsInited;
    private boolean lockShown;
    private Handler handler;
    private final Runnable lockCheck = new Runnable() {
        @Override
        public void run() {
            checkTimeLimit();
        }
    };

    public static App getInstance() {
        return instance;
    }

    public static App getAppInstance() {
        return instance;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }

    public static String getResString(int resId) {
        return instance.getString(resId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainThreadId = Looper.getMainLooper().getThread().getId();
        handler = new Handler(Looper.getMainLooper());
        registerActivityLifecycleCallbacks(new ActivityTracker());
        AppInfo2.init(this);
        hasCustomChannel = AppInfo2.UMENG_CHANNEL != null && !AppInfo2.UMENG_CHANNEL.isEmpty()
                && !AppInfo2.DEFAULT_CHANNEL.equals(AppInfo2.UMENG_CHANNEL);
        installEventBus();
        DbManager.init(this);
        if (PreferencesUtils.isAdmitPrivacyPolicy()) {
            initSdks();
        }
        scheduleLockCheck();
    }

    private static synchronized void installEventBus() {
        if (!eventBusInstalled) {
            EventBus.builder().addIndex(new StoryEventBusIndex()).installDefaultEventBus();
            eventBusInstalled = true;
        }
    }

    /** Starts what may run only after the privacy consent: device ids, statistics, remote config, the user. */
    public void initSdks() {
        if (sdksInited) {
            return;
        }
        sdksInited = true;
        AppInfo2.initDeviceIds(this);
        UmengShareHelper.init(this);
        UmengShareHelper.initShareApi(this);
        DuoConfig.init();
        restoreUser();
    }

    /** Restores the signed-in user from prefs and re-reads it from the server once. */
    private void restoreUser() {
        UserManager.getInstance().refreshUserInfo(false);
    }

    /** Ad SDKs are set up once, after the consent; the ad providers create their loaders on demand. */
    public void initAds() {
        if (adsInited) {
            return;
        }
        initSdks();
        adsInited = true;
    }

    public String getUmengChannel() {
        return AppInfo2.UMENG_CHANNEL;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    /** The activity created last of those still open, or null. */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every open activity. */
    public void finishAllActivities() {
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
    }

    /**
     * (Re)arms the daily time-limit check for the saved limit. After the lock screen was answered
     * the day's count starts again.
     */
    public void scheduleLockCheck() {
        handler.removeCallbacks(lockCheck);
        if (lockShown) {
            lockShown = false;
            saveUsedToday(0);
            if (isAppInForeground()) {
                foregroundSince = System.currentTimeMillis();
            }
        }
        long limit = limitMs();
        if (limit <= 0 || !isAppInForeground()) {
            return;
        }
        handler.postDelayed(lockCheck, Math.max(0, limit - usedToday()));
    }

    private void checkTimeLimit() {
        long limit = limitMs();
        if (limit <= 0 || !isAppInForeground()) {
            return;
        }
        long left = limit - usedToday();
        if (left > 0) {
            handler.postDelayed(lockCheck, left);
            return;
        }
        lockShown = true;
        PreferencesUtils.saveLock(true);
        Intent intent = new Intent(this, LockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private long limitMs() {
        int choice = PreferencesUtils.getTimeLimit();
        if (choice <= 0 || choice >= LIMIT_MINUTES.length) {
            return 0;
        }
        return LIMIT_MINUTES[choice] * 60000L;
    }

    /** Milliseconds of foreground use today, the running session included. */
    private long usedToday() {
        SharedPreferences sp = getSharedPreferences(LOCK_PREFS, Context.MODE_PRIVATE);
        long used = today().equals(sp.getString(KEY_USED_DAY, "")) ? sp.getLong(KEY_USED_MS, 0) : 0;
        if (isAppInForeground()) {
            used += System.currentTimeMillis() - foregroundSince;
        }
        return used;
    }

    private void saveUsedToday(long ms) {
        getSharedPreferences(LOCK_PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_USED_DAY, today()).putLong(KEY_USED_MS, ms).apply();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0) {
                foregroundSince = System.currentTimeMillis();
                scheduleLockCheck();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--startedActivities == 0) {
                long used = usedToday() + System.currentTimeMillis() - foregroundSince;
                handler.removeCallbacks(lockCheck);
                saveUsedToday(used);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    }
}
