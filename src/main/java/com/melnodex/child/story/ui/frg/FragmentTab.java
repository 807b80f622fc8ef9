/*
 * Pairs a fragment with its tab title and position; the two-argument constructor sets the position
 * to 0.
 */
package com.melnodex.child.story.ui.frg;

import androidx.fragment.app.Fragment;

public class FragmentTab {
    public int position;
    public String title;
    public Fragment fragment;

    public FragmentTab(String title, Fragment fragment) {
        this(0, title, fragment);
    }

    public FragmentTab(int position, String title, Fragment fragment) {
        this.position = position;
        this.title = title;
        this.fragment = fragment;
    }
}
