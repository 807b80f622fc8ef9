/*
 * Reports connectivity from the App instance's ConnectivityManager.
 */
package com.melnodex.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.child.story.App;

public class NetworkUtils {
    private NetworkUtils() {
    }

    /** True when a connected network is active. */
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing manager, no active network, a network not yet connected or any exception
            // all count as unavailable.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
