package com.melnodex.child.games.babysong.ui.base;

/**
 * A view that shows a loading state while its presenter fetches a page.
 */
public interface LoadView {
    void showProgressView();

    void hideProgressView();

    default void showLoading() {
        showProgressView();
    }

    default void hideLoading() {
        hideProgressView();
    }
}
