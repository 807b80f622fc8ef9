/*
 * Message for a loaded skin; it carries the SkinHelper that was loaded and returns it through a
 * getter.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.SkinHelper;

/** Skin loading events. */
public class SkinEvents {

    public static class SkinReadyEvent {
        private final SkinHelper skin;

        public SkinReadyEvent(SkinHelper skin) {
            this.skin = skin;
        }

        public SkinHelper getSkin() {
            return skin;
        }
    }
}
