/*
 * Declares one no-argument destroy operation that ad classes can implement.
 */
package com.melnodex.child.story.ui.view.ad;

public interface AdDestroyable {
    void destroy();
}
