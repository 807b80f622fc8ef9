/*
 * A full-screen delete confirmation with a title set by the caller. It is kept as one static
 * instance, created from the first Context that asks. Confirm calls the OnConfirmListener, and any
 * tap on the root, cancel or confirm dismisses it.
 */
package com.melnodex.child.story.ui.tablet.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.games.earlyedu.R;

public class DeletePopup extends BasePopupWindow implements View.OnClickListener {
    private static DeletePopup instance;
    private TextView titleView;
    /**
     * Held by the shared instance, so a listener set by one caller stays in place until the next
     * setListener.
     */
    private OnConfirmListener listener;

    private DeletePopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.tablet_popup_window_delete, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.init();
    }

    public static DeletePopup getInstance(@NonNull Context context) {
        // Unlike the about and clear-cache popups, a later call with another Context reuses the
        // first instance.
        if (instance == null) {
            instance = new DeletePopup(context);
        }
        return instance;
    }

    @Override
    protected void onViewCreated(View view) {
        view.findViewById(R.id.popup_layout_delete).setOnClickListener(this);
        view.findViewById(R.id.popup_layout_delete_cancel).setOnClickListener(this);
        view.findViewById(R.id.popup_layout_delete_sure).setOnClickListener(this);
        titleView = view.findViewById(R.id.popup_layout_delete_title);
    }

    /**
     * The title is set before showing, so each use can carry its own text.
     */
    public void showWithTitle(View view, String title) {
        titleView.setText(title);
        show(view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.popup_layout_delete_sure) {
            if (listener != null) {
                // Runs before dismiss(), so the confirm action happens while the popup is still
                // showing.
                listener.onConfirm();
            }
        }
        dismiss();
    }

    /**
     * 设置点击回调
     */
    public DeletePopup setListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 点击回调方法
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
