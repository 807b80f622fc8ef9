package com.github.florent37.viewanimator2;

/** Stand-in for ViewAnimator's listener types. */
public interface AnimationListener {
    interface Stop {
        void onStop();
    }
}
