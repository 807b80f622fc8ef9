/*
 * Builds a picker for the pay channel. create wraps the activity and listener in a ChannelDialog,
 * and show opens a list dialog. Each row maps by index to the CHANNELS array, and the chosen
 * channel goes to the listener. Cancelling just closes the dialog, with no callback.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.melnodex.child.story.pay.data.PayChannel;

/**
 * Small choice dialogs used by the pay pages.
 */
public class PopupDialogs {

    public interface ChannelSelectListener {
        void onChannelSelected(PayChannel channel);
    }

    /** Lets the user pick how to pay: WeChat or Alipay. */
    public static ChannelDialog create(Activity activity, ChannelSelectListener listener) {
        return new ChannelDialog(activity, listener);
    }

    public static class ChannelDialog {
        /**
         * CHANNELS and LABELS are parallel: row i shows LABELS[i] and reports CHANNELS[i], so both
         * arrays must keep the same order and length.
         */
        private static final PayChannel[] CHANNELS = {PayChannel.Wx, PayChannel.Ali};
        private static final String[] LABELS = {"微信支付", "支付宝支付"};
        private final Activity activity;
        private final ChannelSelectListener listener;

        ChannelDialog(Activity activity, ChannelSelectListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public void show(View anchor) {
            // Shows nothing when there is no activity or it is finishing, since its window is
            // going away.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("选择支付方式")
                    .setItems(LABELS, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                // which is the index of the tapped row and stays within CHANNELS
                                // because the rows come from LABELS.
                                listener.onChannelSelected(CHANNELS[which]);
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }
}
