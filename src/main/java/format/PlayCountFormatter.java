package format;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/** Display text for play counts and play times, and the soft keyboard helpers list screens use. */
public class PlayCountFormatter {
    private PlayCountFormatter() {
    }

    /** A count as shown in lists: 9999, 1.2万, 3.4亿 (one decimal, a trailing .0 dropped). */
    public static String format(long count) {
        if (count < 10000) {
            return String.valueOf(Math.max(count, 0));
        }
        if (count < 100000000L) {
            return oneDecimal(count / 10000.0) + "万";
        }
        return oneDecimal(count / 100000000.0) + "亿";
    }

    private static String oneDecimal(double v) {
        double r = Math.floor(v * 10) / 10;
        return r == Math.floor(r) ? String.valueOf((long) r) : String.format(Locale.US, "%.1f", r);
    }

    /** A play time in milliseconds as mm:ss (h:mm:ss from one hour). */
    public static String formatDuration(long ms) {
        long s = Math.max(ms, 0) / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
