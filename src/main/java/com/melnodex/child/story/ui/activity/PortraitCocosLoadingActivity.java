package com.melnodex.child.story.ui.activity;

/** The game loader for portrait games (orientation set in the manifest). */
public class PortraitCocosLoadingActivity extends CocosLoadingActivity {
}
