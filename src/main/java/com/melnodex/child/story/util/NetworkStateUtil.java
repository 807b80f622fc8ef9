/*
 * Caches the active connection's kind as a string. A connectivity broadcast receiver, registered
 * on the application context in init and removed in reset, keeps it current. When nothing is
 * cached, reads query ConnectivityManager directly. The Wi-Fi-only choice is a separate boolean
 * kept in Prefs.
 */
package com.melnodex.child.story.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.base.utils.Prefs;
import com.melnodex.child.story.App;

/** Connection state (watched from init until reset) and the "Wi-Fi only" setting. */
public class NetworkStateUtil {
    private static final String KEY_WIFI_ONLY = "wifi_only";
    private static BroadcastReceiver receiver;
    /**
     * Volatile so that an update made by the receiver on the main thread is seen by readers on
     * other threads; null means nothing is cached.
     */
    private static volatile String networkType;

    /** Starts watching connectivity changes. */
    public static synchronized void init() {
        // Refreshed on every call, even when the receiver already exists. A repeated init
        // therefore registers nothing twice but still picks up the current state.
        networkType = readType();
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                networkType = readType();
            }
        };
        App.getInstance().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Stops watching. */
    public static synchronized void reset() {
        if (receiver != null) {
            try {
                App.getInstance().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
            receiver = null;
        }
        // With the cache cleared, getNetworkType queries the system on every call until init runs
        // again.
        networkType = null;
    }

    public static boolean isNetworkAvailable() {
        // Any state other than "none", including "other", counts as available.
        return !"none".equals(getNetworkType());
    }

    /** "wifi", "mobile", "other" or "none". */
    public static String getNetworkType() {
        String t = networkType;
        return t != null ? t : readType();
    }

    public static boolean isWifiOnly() {
        return Prefs.getBoolean(KEY_WIFI_ONLY, false);
    }

    public static void setWifiOnly(boolean wifiOnly) {
        Prefs.putBoolean(KEY_WIFI_ONLY, wifiOnly);
    }

    private static String readType() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }
}
