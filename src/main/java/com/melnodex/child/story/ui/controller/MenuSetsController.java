/*
 * Drives the "stop after N episodes" page: radio buttons set a pending count in mode, and
 * applySetting pushes it to AppConfig.SLEEP_MODE and PlaybackController. Construction restores the
 * last applied count, checks the matching radio and binds listeners. Clicks only change mode;
 * nothing takes effect until applySetting. lastSetMode is static, so the last positive count
 * survives new instances, and choosing none (-1) does not overwrite it, so it is restored on the
 * next open.
 */
package com.melnodex.child.story.ui.controller;

import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.games.earlyedu.R;

public class MenuSetsController implements View.OnClickListener {

    private FragmentActivity activity;
    public View view;
    /**
     * Pending episode count, or -1 for none.
     */
    private int mode;
    /**
     * Starts at -1, which matches no case in bindViews, so on first open no radio is checked by
     * code.
     */
    private static int lastSetMode = -1;

    /**
     * Maps each radio id to its count; nothing is applied until applySetting.
     */
    private View.OnClickListener setsListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_sets_none:
                    mode = -1;
                    break;
                case R.id.menu_sets_1:
                    mode = 1;
                    break;
                case R.id.menu_sets_2:
                    mode = 2;
                    break;
                case R.id.menu_sets_3:
                    mode = 3;
                    break;
                case R.id.menu_sets_5:
                    mode = 5;
                    break;
                case R.id.menu_sets_10:
                    mode = 10;
                    break;
                case R.id.menu_sets_15:
                    mode = 15;
                    break;
            }
        }
    };

    public MenuSetsController(View v, FragmentActivity d) {
        this.activity = d;
        this.view = v;
        mode = lastSetMode;
        bindViews();
    }

    /**
     * A mode of -1 or any value without a radio leaves every radio unchecked.
     */
    public void bindViews() {
        view.findViewById(R.id.menu_sets_back_btn).setOnClickListener(this);
        switch (mode) {
            case 1:
                ((RadioButton) view.findViewById(R.id.menu_sets_1)).setChecked(true);
                break;
            case 2:
                ((RadioButton) view.findViewById(R.id.menu_sets_2)).setChecked(true);
                break;
            case 3:
                ((RadioButton) view.findViewById(R.id.menu_sets_3)).setChecked(true);
                break;
            case 5:
                ((RadioButton) view.findViewById(R.id.menu_sets_5)).setChecked(true);
                break;
            case 10:
                ((RadioButton) view.findViewById(R.id.menu_sets_10)).setChecked(true);
                break;
            case 15:
                ((RadioButton) view.findViewById(R.id.menu_sets_15)).setChecked(true);
                break;
        }
        ((RadioButton) view.findViewById(R.id.menu_sets_none)).setOnClickListener(setsListener);

        ((RadioButton) view.findViewById(R.id.menu_sets_1)).setOnClickListener(setsListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_2)).setOnClickListener(setsListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_3)).setOnClickListener(setsListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_5)).setOnClickListener(setsListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_10)).setOnClickListener(setsListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_15)).setOnClickListener(setsListener);

    }

    public void applySetting() {
        // Runs only when the pending count differs from AppConfig.SLEEP_MODE, the same field
        // MenuSleepController writes. For 3: setStopCount(true, 3), lastSetMode becomes 3, and the
        // toast reads "3集后退出". For -1: setStopCount(false, -1), then cancelSleep.
        if (AppConfig.SLEEP_MODE != mode) {
            AppConfig.SLEEP_MODE = mode;
            PlaybackController.getInstance().setStopCount(mode > 0, mode);
            if (mode == -1) {
                PlaybackController.getInstance().cancelSleep();
            } else {
                lastSetMode = mode;
                ToastUtil.show(mode + "集后退出");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_sets_back_btn) {
            FragmentManager fm = activity
                    .getSupportFragmentManager();
            // Pops the top back stack entry inclusively, closing this page; with an empty stack
            // nothing happens.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(fm.getBackStackEntryAt(fm
                        .getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }
}
