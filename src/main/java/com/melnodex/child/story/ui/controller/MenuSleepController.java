/*
 * Drives the sleep timer page: radio buttons pick a pending minute count or the custom mode, a
 * text field supplies the custom minutes, and applySetting pushes the choice to AppConfig and
 * PlaybackController. Construction reads AppConfig.SLEEP_MODE, checks the matching radio, restores
 * custom minutes and binds listeners. customInput is assigned near the end of bindViews, and the
 * click listener relies on it. Every text edit re-parses the field into customMinutes.
 * applySetting restarts the timer only when the mode or the custom minutes changed.
 */
package com.melnodex.child.story.ui.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.games.earlyedu.R;
import format.PlayCountFormatter;

public class MenuSleepController {

    private FragmentActivity activity;
    public View view;
    /**
     * Pending choice: -1 for none, a preset minute count, or the custom marker value.
     */
    private int mode;
    /**
     * Custom minutes; invalid entries reset it to 10.
     */
    private int customMinutes = 10;
    private EditText customInput;

    /**
     * Preset options clear the input's focus, which hides the keyboard through the focus listener,
     * and hide the custom layout. The custom option focuses the input, shows the keyboard and
     * reveals the layout.
     */
    private View.OnClickListener sleepListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_sleep_none:
                    customInput.clearFocus();
                    mode = -1;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
                    break;
                case R.id.menu_sleep_10min:
                    customInput.clearFocus();
                    mode = 10;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);

                    break;
                case R.id.menu_sleep_20min:
                    customInput.clearFocus();
                    mode = 20;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);

                    break;
                case R.id.menu_sleep_30min:
                    customInput.clearFocus();
                    mode = 30;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);

                    break;
                case R.id.menu_sleep_60min:
                    customInput.clearFocus();
                    mode = 60;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);

                    break;
                case R.id.menu_sleep_90min:
                    customInput.clearFocus();
                    mode = 90;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);

                    break;
                case R.id.menu_sleep_custom:
                    customInput.requestFocus();
                    PlayCountFormatter.showKeyboard(activity, customInput);
                    // 134217872 表示自定义时长模式
                    mode = 134217872;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.VISIBLE);

                    break;
            }
        }
    };

    /**
     * A leading "0" clears the field and shows a toast, and any other non-digit clears it
     * silently. Digits are parsed, and values of 1440 (24 hours in minutes) or more clear the
     * field and fall back to 10. For "90", customMinutes becomes 90. For "1500", it becomes 10 and
     * the field is emptied. Each setText("") re-enters through the text watcher, where
     * parseInt("") throws, the catch returns false, and customMinutes is left unchanged.
     */
    private boolean parseCustomInput() {
        boolean ret = false;
        try {
            String str = customInput.getText().toString();
            final String ACCEPT_CHARS = "0123456789";
            for (int i = 0; i < str.length(); i++) {
                if (i == 0) {
                    final String ZERO_ALLOWED_CHARS = "0";
                    final String FIRST_LETTER_CHAR = str.substring(i, i + 1);
                    if (ZERO_ALLOWED_CHARS.indexOf("" + FIRST_LETTER_CHAR) == 0) {
                        customInput.setText("");
                        ToastUtil.show(AppConfig.TIP_CUSTOM_TIME_ILLEGAL_0);
                        return ret;
                    }
                }

                if (ACCEPT_CHARS.indexOf("" + str.substring(i, i + 1)) == -1) {
                    customInput.setText("");
                    return ret;
                }
            }
            customMinutes = Integer.parseInt(str);
            if (customMinutes >= 60 * 24) {
                customInput.setText("");
                ToastUtil.show(AppConfig.TIP_CUSTOM_TIME_ILLEGAL_24);
                customMinutes = 10;
            }
            if (customMinutes == 0) {
                customInput.setText("");
                ToastUtil.show(AppConfig.TIP_CUSTOM_TIME_ILLEGAL_0);
                customMinutes = 10;
            }
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * An empty field or the literal text "null" counts as empty.
     */
    private boolean isCustomEmpty() {
        boolean ret = true;
        try {
            String str = customInput.getText().toString();
            if (null != str && !str.equals("") && !str.equals("null")) {
                ret = false;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public MenuSleepController(View v, FragmentActivity d) {
        this.activity = d;
        this.view = v;

        // Starts from the shared sleep mode, which MenuSetsController also writes.
        mode = AppConfig.SLEEP_MODE;
        bindViews();
    }

    public void bindViews() {

        // Hidden first; only the custom case shows it again.
        view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
        switch (mode) {
            case 10:
                ((RadioButton) view.findViewById(R.id.menu_sleep_10min)).setChecked(true);
                break;
            case 20:
                ((RadioButton) view.findViewById(R.id.menu_sleep_20min)).setChecked(true);
                break;
            case 30:
                ((RadioButton) view.findViewById(R.id.menu_sleep_30min)).setChecked(true);
                break;
            case 60:
                ((RadioButton) view.findViewById(R.id.menu_sleep_60min)).setChecked(true);
                break;
            case 90:
                ((RadioButton) view.findViewById(R.id.menu_sleep_90min)).setChecked(true);
                break;
            case 134217872:
                ((RadioButton) view.findViewById(R.id.menu_sleep_custom)).setChecked(true);
                view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.VISIBLE);
                // -1 means no stored custom value, so the field shows "10" and customMinutes keeps
                // its default of 10. These setText calls run before the text watcher is added, so
                // they do not trigger a parse.
                if(AppConfig.SLEEP_CUSTOM_MINS != -1) {
                    customMinutes = AppConfig.SLEEP_CUSTOM_MINS;
                    ((EditText) view.findViewById(R.id.menu_sleep_custom_input)).setText("" + AppConfig.SLEEP_CUSTOM_MINS);
                }else{
                    ((EditText) view.findViewById(R.id.menu_sleep_custom_input)).setText("10");
                }
                break;
        }
        ((RadioButton) view.findViewById(R.id.menu_sleep_none)).setOnClickListener(sleepListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_10min)).setOnClickListener(sleepListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_20min)).setOnClickListener(sleepListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_30min)).setOnClickListener(sleepListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_60min)).setOnClickListener(sleepListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_90min)).setOnClickListener(sleepListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_custom)).setOnClickListener(sleepListener);

        customInput = (EditText) view.findViewById(R.id.menu_sleep_custom_input);
        // Losing focus hides the soft keyboard.
        customInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    PlayCountFormatter.hideKeyboard(activity, v);
                }
            }
        });
        customInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The return value is ignored; only the update to customMinutes matters.
                parseCustomInput();
            }
        });

    }

    public void applySetting() {

        // Filling an empty field with "10" goes through the text watcher, so customMinutes is 10
        // before the comparisons below.
        if (isCustomEmpty()) {
            customInput.setText("10");
        }

        // On a mode change, -1 cancels the timer. Custom mode stores customMinutes and starts with
        // it. A preset clears SLEEP_CUSTOM_MINS to -1 and starts with the preset, e.g.
        // startSleep(30).
        if (AppConfig.SLEEP_MODE != mode) {
            AppConfig.SLEEP_MODE = mode;
            if (mode == -1)
                PlaybackController.getInstance().cancelSleep();
            else if (mode != -1) {
                if (mode == 134217872) {
                    AppConfig.SLEEP_CUSTOM_MINS = customMinutes;
                    PlaybackController.getInstance().startSleep(AppConfig.SLEEP_CUSTOM_MINS);
                } else {
                    AppConfig.SLEEP_CUSTOM_MINS = -1;
                    PlaybackController.getInstance().startSleep(AppConfig.SLEEP_MODE);
                }

            }
        } else {
            // With the mode unchanged, only custom mode with new minutes restarts the timer; for
            // example, a stored 15 and a typed 25 give startSleep(25). An unchanged preset does
            // nothing.
            if (AppConfig.SLEEP_MODE == 134217872) {
                if (AppConfig.SLEEP_CUSTOM_MINS != customMinutes) {
                    AppConfig.SLEEP_CUSTOM_MINS = customMinutes;
                    PlaybackController.getInstance().startSleep(AppConfig.SLEEP_CUSTOM_MINS);
                }
            }
        }
    }

}
