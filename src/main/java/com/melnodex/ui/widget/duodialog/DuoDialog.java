/*
 * A builder collects title, message, positive and negative labels with listeners, and
 * cancelability. create applies them to a new DuoDialog. Nothing is applied before create, so
 * setters may be called in any order, and each call to create gives a separate dialog from the
 * current values. The Res variants resolve text through the builder's context at the moment they
 * are called.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Alert dialog with a title, a message and up to two buttons, made by {@link DuoDialogBuilder}. */
public class DuoDialog extends AlertDialog {
    protected DuoDialog(Context context) {
        super(context);
    }

    public static class DuoDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Cancelable by default, both with the back key and by touching outside the dialog.
         */
        private boolean cancelable = true;

        public DuoDialogBuilder(Context context) {
            this.context = context;
        }

        public DuoDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DuoDialogBuilder setTitleRes(int resId) {
            // getString throws Resources.NotFoundException for an unknown id, so a bad id fails
            // here rather than in create.
            return setTitle(context.getString(resId));
        }

        public DuoDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DuoDialogBuilder setMessageRes(int resId) {
            return setMessage(context.getString(resId));
        }

        /** A null listener makes a button that only closes the dialog, as every button does after its listener. */
        public DuoDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) {
            positiveText = text;
            positiveListener = l;
            return this;
        }

        public DuoDialogBuilder setPositiveButtonRes(int resId, DialogInterface.OnClickListener l) {
            return setPositiveButton(context.getString(resId), l);
        }

        public DuoDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
            negativeText = text;
            negativeListener = l;
            return this;
        }

        public DuoDialogBuilder setNegativeButtonRes(int resId, DialogInterface.OnClickListener l) {
            return setNegativeButton(context.getString(resId), l);
        }

        public DuoDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DuoDialog create() {
            DuoDialog dialog = new DuoDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            // A button is added only when its text is non-null; a listener given with null text is
            // ignored.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            // One flag drives both ways of cancelling, so a dialog that cannot be dismissed with
            // back cannot be dismissed by an outside touch either.
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
