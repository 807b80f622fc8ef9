/*
 * Caches one lock dialog that cannot be cancelled, tied to the activity that last asked for it.
 * Both are held only through weak references, so this class does not keep them alive. Its single
 * button opens the parent check of ParentDialog.verify. When that popup closes without a right
 * answer, the dialog is fetched again through getDialog and shown again. The lock therefore ends
 * only through the check or when the activity finishes. Callers show the returned dialog
 * themselves.
 */
package com.melnodex.child.story.ui.util.child;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.ParentDialog;

import java.lang.ref.WeakReference;

/**
 * The child-lock dialog of an activity: "time to rest", closed only after the parent check.
 */
public class ChildLockDialogHelper {
    private static WeakReference<Activity> owner = new WeakReference<>(null);
    private static WeakReference<Dialog> dialogRef = new WeakReference<>(null);

    /** The lock dialog of activity (made on first use, not shown). */
    public static synchronized Dialog getDialog(final Activity activity) {
        Dialog dialog = dialogRef.get();
        // A new dialog is built when the old one was collected or another activity asks. For
        // example, if B asks after A, owner becomes B and B gets its own dialog.
        if (dialog == null || owner.get() != activity) {
            owner = new WeakReference<>(activity);
            dialog = new AlertDialog.Builder(activity)
                    .setMessage("休息一下吧，请家长解锁")
                    .setCancelable(false)
                    .setPositiveButton("家长解锁", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // The button closes the dialog; it comes back unless the check passes.
                            final boolean[] passed = {false};
                            // passed is an array so the anonymous callbacks can set and read it.
                            // onSuccess runs before the popup is dismissed, so onDismiss sees true
                            // after a right answer.
                            ParentDialog.verify(activity, new ParentDialog.Callback() {
                                @Override
                                public void onSuccess() {
                                    passed[0] = true;
                                }
                            }).setDismissListener(new BasePopupWindow.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    // A tap outside dismisses the popup without passing, so the
                                    // lock comes back. A finishing activity is skipped.
                                    if (!passed[0] && !activity.isFinishing()) {
                                        getDialog(activity).show();
                                    }
                                }
                            });
                        }
                    })
                    .create();
            dialogRef = new WeakReference<>(dialog);
        }
        return dialog;
    }
}
