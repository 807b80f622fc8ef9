/*
 * Static wrappers over the app's default preferences file, so every caller reads and writes the
 * same keys.
 */
package com.melnodex.base.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melnodex.child.story.App;

/** Key-value settings in the app's default SharedPreferences. */
public class Prefs {
    private Prefs() {
    }

    /**
     * Looked up on each call from the App instance.
     */
    private static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    public static String getString(String key) {
        // A missing key reads as "", not null.
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /**
     * A key stored with another type makes SharedPreferences throw ClassCastException rather than
     * return def.
     */
    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
