/*
 * Message class for a picked picture, carrying the request code that asked for it and the
 * picture's path.
 */
package com.melnodex.child.story.messagemgr.events;

/** Picture picking results. */
public class MessageEvents {

    public static class GetPicEvent {
        public final int requestCode;
        public final String path;

        public GetPicEvent(int requestCode, String path) {
            this.requestCode = requestCode;
            this.path = path;
        }
    }
}
