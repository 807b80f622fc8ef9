package com.melnodex.child.story.ui.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.App;
import com.melnodex.games.earlyedu.R;

import java.lang.ref.WeakReference;

/**
 * Shows pages as fragments on the back stack of the host activity. Without an activity argument
 * the last activity used (else MainActivity.Instance, else the activity on top, such as the tablet's
 * main screen) hosts; without a container id the page goes
 * into R.id.app_child_layout.
 */
public class FragmentNavigator {
    private static WeakReference<FragmentActivity> lastHost = new WeakReference<>(null);

    private static FragmentActivity host(Activity activity) {
        if (activity instanceof FragmentActivity) {
            lastHost = new WeakReference<>((FragmentActivity) activity);
            return (FragmentActivity) activity;
        }
        FragmentActivity last = lastHost.get();
        if (last != null && !last.isFinishing() && !last.isDestroyed()) {
            return last;
        }
        if (MainActivity.Instance != null) {
            return MainActivity.Instance;
        }
        Activity top = App.getInstance().getTopActivity();
        return top instanceof FragmentActivity ? (FragmentActivity) top : null;
    }

    private static FragmentManager manager(Activity activity) {
        FragmentActivity host = host(activity);
        return host == null ? null : host.getSupportFragmentManager();
    }

    /** Adds frg over the container and puts the step on the back stack. */
    public static void addFragment(Activity activity, int containerId, Fragment frg, String tag) {
        FragmentManager fm = manager(activity);
        if (fm == null || frg == null) {
            return;
        }
        fm.beginTransaction().add(containerId, frg, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /** Replaces what the container shows and puts the step on the back stack. */
    public static void replace(Activity activity, int containerId, Fragment frg) {
        FragmentManager fm = manager(activity);
        if (fm == null || frg == null) {
            return;
        }
        fm.beginTransaction().replace(containerId, frg).addToBackStack(null).commitAllowingStateLoss();
    }

    public static void replace(int containerId, Fragment frg) {
        replace(null, containerId, frg);
    }

    public static void addFragment(Activity activity, int containerId, Fragment frg) {
        addFragment(activity, containerId, frg, null);
    }

    public static void addFragment(int containerId, Fragment frg) {
        addFragment(null, containerId, frg, null);
    }

    public static void add(int containerId, Fragment frg) {
        addFragment(null, containerId, frg, null);
    }

    public static void addFragmentTo(Activity activity, int containerId, Fragment frg) {
        addFragment(activity, containerId, frg, null);
    }

    public static void showFragment(int containerId, Fragment frg) {
        addFragment(null, containerId, frg, null);
    }

    public static void showFragment(Activity activity, int containerId, Fragment frg) {
        addFragment(activity, containerId, frg, null);
    }

    public static void showFragment(Fragment frg, String tag) {
        addFragment(null, R.id.app_child_layout, frg, tag);
    }

    public static void addWithTag(Fragment frg, String tag) {
        addFragment(null, R.id.app_child_layout, frg, tag);
    }

    public static void addFragmentWithTag(Fragment frg, String tag) {
        addFragment(null, R.id.app_child_layout, frg, tag);
    }

    public static void navigateTo(Fragment frg, String tag) {
        addFragment(null, R.id.app_child_layout, frg, tag);
    }

    /** Pops the top page; false when the back stack is empty. */
    public static boolean popBackStack() {
        return popBack(null);
    }

    public static boolean popBack(Activity activity) {
        FragmentManager fm = manager(activity);
        if (fm == null || fm.getBackStackEntryCount() == 0) {
            return false;
        }
        fm.popBackStack();
        return true;
    }

    public static boolean popBack() {
        return popBack(null);
    }

    public static void goBack(Activity activity) {
        popBack(activity);
    }

    public static void goBack() {
        popBack(null);
    }

    /** Removes every page from the back stack. */
    public static void clearStack(Activity activity) {
        FragmentManager fm = manager(activity);
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
