package com.melnodex.child.story.messagemgr.events;

/** The download folder (and its records) moved. */
public class MoveDbEvent {
}
