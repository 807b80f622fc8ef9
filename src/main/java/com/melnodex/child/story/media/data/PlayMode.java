package com.melnodex.child.story.media.data;

/** Video play mode: loop the list, or repeat one item. */
public enum PlayMode {
    CIRCLE,
    SINGLE
}
