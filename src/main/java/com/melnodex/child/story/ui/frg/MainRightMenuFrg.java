/*
 * Side menu of app settings and parent-only actions. initViews wires each row the layout has to
 * onClick and sets each toggle from its stored value before attaching checkedListener, which
 * writes changes back to NetworkStateUtil or Prefs. The feedback, settings and app-market rows go
 * through runGuarded, so they run only after ParentDialog reports success. Between onStart and
 * onStop the fragment is registered on the EventBus, so a download path change updates the path
 * subtitle.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melnodex.base.utils.ApkInstaller;
import com.melnodex.base.utils.Prefs;
import com.melnodex.child.story.App;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.messagemgr.events.GradeEvents;
import com.melnodex.child.story.ui.controller.GradeAgeController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.ParentDialog;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.games.earlyedu.R;
import callback.Callback2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainRightMenuFrg extends Fragment implements View.OnClickListener {
    private ToggleButton wifiOnlyToggle, nightModeToggle, welcomeSoundToggle;
    private TextView cachePathText;

    /**
     * Every lookup is null-checked, so a layout that lacks some rows still works.
     */
    private void initViews(View root) {
        View btnView = root.findViewById(R.id.btn_wifi_only);
        if (btnView != null) {
            btnView.setOnClickListener(this);
        }
        btnView = root.findViewById(R.id.btn_go_setting);
        if (btnView != null) {
            btnView.setOnClickListener(this);
        }
        btnView = root.findViewById(R.id.btn_app_exit);
        if (btnView != null) {
            btnView.setOnClickListener(this);
        }
        btnView = root.findViewById(R.id.btn_feed_back);
        if (btnView != null) {
            btnView.setOnClickListener(this);
        }
        btnView = root.findViewById(R.id.btn_praise);
        if (btnView != null) {
            btnView.setOnClickListener(this);
        }
        btnView = root.findViewById(R.id.btn_welcome_sound);
        if (btnView != null) {
            btnView.setOnClickListener(this);
        }
        btnView = root.findViewById(R.id.btn_cache_path);
        if (btnView != null) {
            btnView.setOnClickListener(this);
            // The cache path entry is hidden whenever the layout has it.
            btnView.setVisibility(View.GONE);
        }
        btnView = root.findViewById(R.id.btn_night_mode);
        if (btnView != null) {
            btnView.setOnClickListener(this);
        }
        cachePathText = (TextView) root.findViewById(R.id.tv_cache_path_subtitle);
        if (cachePathText != null) {
            cachePathText.setText(DownloadPaths.getCurrentPath());
        }
        wifiOnlyToggle = (ToggleButton) root.findViewById(R.id.wifi_only_tbtn);
        if (wifiOnlyToggle != null) {
            // Each toggle gets its value before its listener is set, so the initial setChecked
            // calls do not write the same settings back.
            wifiOnlyToggle.setChecked(NetworkStateUtil.isWifiOnly());
            wifiOnlyToggle.setOnCheckedChangeListener(checkedListener);
        }
        nightModeToggle = (ToggleButton) root.findViewById(R.id.night_mode_tbtn);
        if (nightModeToggle != null) {
            // The night mode toggle always starts off, and checkedListener stores nothing for it,
            // so its state lasts only while this view lives.
            nightModeToggle.setChecked(false);
            nightModeToggle.setOnCheckedChangeListener(checkedListener);
        }
        welcomeSoundToggle = (ToggleButton) root.findViewById(R.id.welcome_sound_tbtn);
        if (welcomeSoundToggle != null) {
            // The welcome sound is on by default when key_welcome_sound has never been stored.
            welcomeSoundToggle.setChecked(Prefs.getBoolean("key_welcome_sound", true));
            welcomeSoundToggle.setOnCheckedChangeListener(checkedListener);
        }
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Runs both for taps on the toggle itself and for row clicks in onClick that call
            // toggle().
            switch (buttonView.getId()) {
                case R.id.wifi_only_tbtn:
                    NetworkStateUtil.setWifiOnly(isChecked);
                    break;
                case R.id.welcome_sound_tbtn:
                    Prefs.putBoolean("key_welcome_sound", isChecked);
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, so initViews searches only
        // the fragment's own layout.
        View root = inflater.inflate(R.layout.frg_main_right_menu, container, false);
        initViews(root);

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feed_back: {
                runGuarded(new Callback2<Object>() {
                    @Override
                    public Object onResult(Object action, Object arg2) {
                        // Opens the feedback page under the tag FeedbackFrg, instantiated with the
                        // application context.
                        FragmentNavigator.addWithTag(Fragment.instantiate(App.getInstance(), FeedbackFrg.class.getName()), "FeedbackFrg");
                        return null;
                    }
                });
            }
            break;
            case R.id.btn_go_setting: {
                runGuarded(new Callback2<Object>() {
                    @Override
                    public Object onResult(Object action, Object arg2) {
                        FragmentNavigator.replace(R.id.app_child_layout, new MenuFragment());
                        return null;
                    }
                });
            }
            break;
            case R.id.btn_app_exit:
                // Clears user data at once, without the parent check that the feedback, settings
                // and rating rows go through.
                GradeAgeController.clearUserData();
                break;
            case R.id.btn_cache_path:
                FragmentNavigator.replace(R.id.app_child_layout, new SetDlPathFrg());
                break;
            case R.id.btn_wifi_only:
                // Row clicks flip the toggle, which fires checkedListener to save the change; the
                // night mode row changes only the toggle.
                if (wifiOnlyToggle != null) {
                    wifiOnlyToggle.toggle();
                }
                break;
            case R.id.btn_night_mode:
                if (nightModeToggle != null) {
                    nightModeToggle.toggle();
                }
                break;
            case R.id.btn_welcome_sound: {
                if (welcomeSoundToggle != null) {
                    welcomeSoundToggle.toggle();
                }
            }
            break;
            case R.id.btn_praise: {
                runGuarded(new Callback2<Object>() {
                    @Override
                    public Object onResult(Object action, Object arg2) {
                        ApkInstaller.openAppMarket(getActivity());
                        return null;
                    }
                });
            }
            break;
            default:
                break;
        }
    }
    /** Parents-only actions run once the parents' check is passed. */
    private void runGuarded(final Callback2<Object> cb) {
        ParentDialog.verify(getActivity(), new ParentDialog.Callback() {
            @Override
            public void onSuccess() {
                cb.onResult(null, null);
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_DloadPathChanged(GradeEvents.DloadPathChangedEvent event) {
        if (cachePathText != null)
            cachePathText.setText(DownloadPaths.getCurrentPath());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows onStart and onStop, so path changes posted while the menu is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
