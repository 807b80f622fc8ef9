package com.melnodex.child.story.ui.activity;

/** The H5 game host for portrait games (orientation set in the manifest). */
public class PortraitGameServerActivity extends GameServerActivity {
}
