package com.melnodex.child.story.messagemgr;

/** Keys under which MessageCenter keeps its observers. */
public class MessageKeys {
    public static final int OBSERVER_PLAY = 1;
    public static final int OBSERVER_PAY = 2;
}
