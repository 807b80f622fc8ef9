/*
 * An empty marker message for a network state change; it carries no data.
 */
package com.melnodex.child.story.messagemgr.events;

/** Device state events. */
public class MemoryEvents {

    public static class NetworkStateChangedEvent {
    }
}
