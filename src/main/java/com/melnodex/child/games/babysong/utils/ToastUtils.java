/*
 * Shows toasts through one shared Toast built on the application context. The first call creates
 * it; later calls only replace its text and show it again, so a new message updates the current
 * toast instead of queueing.
 */
package com.melnodex.child.games.babysong.utils;

import android.widget.Toast;

import com.melnodex.child.story.App;

public class ToastUtils {
    private static Toast toast;

    /**
     * The duration is fixed by whichever call first created the toast; later calls change only the
     * text.
     */
    public static void showLongToast(CharSequence cs) {
        if (toast == null) {
            toast = Toast.makeText(App.getInstance(), cs, Toast.LENGTH_LONG);
        } else {
            toast.setText(cs);
        }
        toast.show();
    }

    public static void showShortToast(CharSequence cs) {
        if (toast == null) {
            toast = Toast.makeText(App.getInstance(), cs, Toast.LENGTH_SHORT);
        } else {
            toast.setText(cs);
        }
        toast.show();
    }

    public static void showLongToast(int cs) {
        if (toast == null) {
            toast = Toast.makeText(App.getInstance(), cs, Toast.LENGTH_LONG);
        } else {
            toast.setText(cs);
        }
        toast.show();
    }

    public static void showShortToast(int cs) {
        if (toast == null) {
            toast = Toast.makeText(App.getInstance(), cs, Toast.LENGTH_SHORT);
        } else {
            toast.setText(cs);
        }
        toast.show();
    }
}
