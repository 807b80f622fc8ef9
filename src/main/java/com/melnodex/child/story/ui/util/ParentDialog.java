package com.melnodex.child.story.ui.util;

import android.app.Activity;

import com.melnodex.child.games.babysong.ui.view.VerifyPopup;
import com.melnodex.child.games.babysong.ui.view.VerifyView;

/**
 * Parent check before a parents-only action: the arithmetic question of VerifyView. A right answer
 * closes it and runs the action; a wrong one asks a new question; a tap outside cancels.
 */
public class ParentDialog {

    public interface Callback {
        void onSuccess();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public static VerifyPopup verify(Activity activity, final Callback callback) {
        final VerifyPopup popup = new VerifyPopup(activity);
        popup.setOnOptionClickListener(new VerifyView.OptionListener() {
            @Override
            public void onAnswer(boolean right) {
                if (right) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    popup.dismiss();
                }
            }
        });
        popup.show(activity.getWindow().getDecorView());
        return popup;
    }

    public static VerifyPopup show(Activity activity, final ConfirmListener listener) {
        return verify(activity, new Callback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }
}
