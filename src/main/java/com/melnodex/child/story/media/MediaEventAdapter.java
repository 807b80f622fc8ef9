package com.melnodex.child.story.media;

/** Empty MediaEventListener to subclass. */
public class MediaEventAdapter implements MediaEvents.MediaEventListener {
}
