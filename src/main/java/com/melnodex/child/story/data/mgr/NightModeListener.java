package com.melnodex.child.story.data.mgr;

/** Told when the night mode is switched. */
public interface NightModeListener {
    void onNightModeChanged(boolean isNightMode);
}
