/*
 * A ScrollView that passes each change of its scroll offset to one optional listener once the
 * framework has handled the scroll. Setting a new listener replaces the old one, and null stops
 * the reports.
 */
package com.melnodex.child.story.ui.tablet.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** ScrollView that reports its scroll position to one listener. */
public class ObservableScrollView extends ScrollView {
    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private OnScrollChangedListener listener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null) {
            // The values pass through unchanged: x and y are the new scroll offsets in pixels, and
            // oldX and oldY are the previous ones.
            listener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
