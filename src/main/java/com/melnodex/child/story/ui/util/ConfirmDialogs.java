/*
 * Builds a two-button AlertDialog and shows it at once. The negative button reports onCancel and
 * the positive button reports onConfirm to an optional listener. The dialog is returned so the
 * caller can dismiss it early.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Yes/no confirmation dialogs.
 */
public class ConfirmDialogs {

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * cancelable decides whether back or a tap outside may close the dialog. A close of that kind
     * calls neither listener method, because only the two button handlers report.
     */
    public static AlertDialog showConfirmDialog(Activity activity, String message, String cancelText, String confirmText,
                                                boolean cancelable, final ConfirmDialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A null listener is allowed, and the buttons then just close the dialog.
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
        // The dialog is already visible when it is returned.
        dialog.show();
        return dialog;
    }
}
