/*
 * Stores the night-mode flag in Prefs and notifies the registered listeners on every setNightMode
 * call.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.base.utils.Prefs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The night-mode setting and its listeners. */
public class ConfigManager {
    private static final String KEY_NIGHT_MODE = "night_mode";
    private static final ConfigManager INSTANCE = new ConfigManager();

    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * breaking the loop.
     */
    private final List<NightModeListener> listeners = new CopyOnWriteArrayList<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void addNightModeListener(NightModeListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called once per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeNightModeListener(NightModeListener listener) {
        listeners.remove(listener);
    }

    public boolean isNightMode() {
        return Prefs.getBoolean(KEY_NIGHT_MODE, false);
    }

    public void setNightMode(boolean on) {
        // Saved before the listeners run, so a listener calling isNightMode sees the new value;
        // listeners are told even when the value did not change.
        Prefs.putBoolean(KEY_NIGHT_MODE, on);
        for (NightModeListener l : listeners) {
            l.onNightModeChanged(on);
        }
    }
}
