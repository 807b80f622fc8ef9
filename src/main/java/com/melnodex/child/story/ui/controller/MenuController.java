/*
 * Wires the side menu view: it binds click handlers for the menu rows and three preference
 * checkboxes, and opens sub-pages or dialogs on click. The two-argument constructor stores the
 * view in the static mView, sets AppConfig.VIEW_MENU_SHOWED and runs init, which registers for
 * night mode changes with ConfigManager. onMenuClosed clears the flag and unregisters, so it pairs
 * with each construction. While mView is set, night mode changes from elsewhere update the night
 * checkbox. The no-argument constructor does none of this, and init reads mView, so mView must
 * already be set before init is called on such an instance.
 */
package com.melnodex.child.story.ui.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.Prefs;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.ConfigManager;
import com.melnodex.child.story.data.mgr.NightModeListener;
import com.melnodex.child.story.ui.frg.AboutFragment;
import com.melnodex.child.story.ui.frg.MenuSetsSetFragment;
import com.melnodex.child.story.ui.frg.MenuSleepSetFragment;
import com.melnodex.child.story.ui.frg.DuoWebViewFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.child.story.util.CacheDirUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

public class MenuController implements View.OnClickListener, NightModeListener {

    /**
     * Static, so each new controller replaces the view seen by every instance, including the night
     * mode callback.
     */
    public static View mView;

    private FragmentActivity activity;

    private final String TAG = "MenuController";

    private TextView dirText;

    /**
     * The listener is attached before setChecked, so the stored value passes through checkListener
     * when it changes the box's state. For the two handled keys, that writes back the value just
     * read.
     */
    private void bindCheckBox(int id, String key, boolean defValue) {
        CheckBox cb = (CheckBox) mView.findViewById(id);
        cb.setOnCheckedChangeListener(checkListener);
        cb.setChecked(Prefs.getBoolean(key, defValue));
    }

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only two ids are persisted here. The night checkbox has no case, so its state comes
            // only from init and onNightModeChanged.
            switch (buttonView.getId()) {
                case R.id.menu_earphone_pull_check:
                    Prefs.putBoolean("sp_headphone_pause", isChecked);
                    break;
                case R.id.menu_delete_download_check:
                    Prefs.putBoolean("sp_del_download_with_file", isChecked);
                    break;
            }
        }
    };

    public MenuController() {
    }

    @Override
    public void onNightModeChanged(boolean isNightModel) {
        // Guards against callbacks that arrive before any view has been set.
        if (mView != null) {
            if (isNightModel) {
                ((CheckBox) mView.findViewById(R.id.menu_night_check)).setChecked(true);
            } else {
                ((CheckBox) mView.findViewById(R.id.menu_night_check)).setChecked(false);
            }
        }
    }

    public void init() {

        ConfigManager.getInstance().addNightModeListener(this);

        dirText = (TextView) mView.findViewById(R.id.menu_download_dir);

        // "/mnt/sdcard" is shown when no save_dir preference exists.
        String dir = Prefs.getString("save_dir", "/mnt/sdcard");
        dirText.setText(dir);

        mView.findViewById(R.id.menu_private_policy).setOnClickListener(this);
        mView.findViewById(R.id.menu_sleep_time_set).setOnClickListener(this);
        mView.findViewById(R.id.menu_sleep_sets_set).setOnClickListener(this);
        mView.findViewById(R.id.menu_feedback).setOnClickListener(this);

        mView.findViewById(R.id.menu_download_dir_layout).setOnClickListener(this);
        // For this channel value, the praise row and its divider are hidden and get no click
        // listener.
        if ("xiaomi".equals(AppInfo2.UMENG_CHANNEL)) {
            mView.findViewById(R.id.menu_praise).setVisibility(View.GONE);
            mView.findViewById(R.id.menue_praise_divider).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.menu_praise).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.menu_praise).setOnClickListener(this);
        }
        mView.findViewById(R.id.menu_about).setOnClickListener(this);
        mView.findViewById(R.id.menu_exit).setOnClickListener(this);

        mView.findViewById(R.id.menu_clear_cache).setOnClickListener(this);
        bindCheckBox(R.id.menu_night_check, "sp_night_model", false);
        bindCheckBox(R.id.menu_earphone_pull_check, "sp_headphone_pause", true);// 默认为暂停
        bindCheckBox(R.id.menu_delete_download_check, "sp_del_download_with_file", false);// 默认为不删除文件
    }

    public MenuController(View view, final FragmentActivity a) {
        Logger.print(TAG, "MenuController()");
        activity = a;
        mView = view;
        // Set before init and cleared again in onMenuClosed.
        AppConfig.VIEW_MENU_SHOWED = true;
        init();
    }

    /**
     * Undoes the flag and the listener registration made on construction.
     */
    public void onMenuClosed() {
        AppConfig.VIEW_MENU_SHOWED = false;
        ConfigManager.getInstance().removeNightModeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sub-pages are added into app_child_layout through FragmentNavigator.
            case R.id.menu_sleep_time_set:
                Fragment sleepSet = new MenuSleepSetFragment();
                FragmentNavigator.addFragment(R.id.app_child_layout, sleepSet);
                break;

            case R.id.menu_sleep_sets_set:
                Fragment setSet = new MenuSetsSetFragment();
                FragmentNavigator.addFragment(R.id.app_child_layout, setSet);
                break;

            case R.id.menu_download_dir_layout:
                // Only with mounted external storage is a transaction opened, with an open
                // transition and a back stack entry. commitAllowingStateLoss lets it commit even
                // after the activity has saved its state; otherwise a no-SD-card tip is shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    FragmentManager fm = activity
                            .getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else {
                    ToastUtil.show(AppConfig.TIP_NO_SDCARD
                    );
                }
                break;

            case R.id.menu_clear_cache: {
                // Asks for confirmation first. Only the confirm button clears the cache and shows
                // the message that clearCache returns; the cancel button has no handler.
                DialogBuilder.create(activity, R.id.common_dialog)
                        .show("提示", "您确定要清除缓存吗？", new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String recvStr = CacheDirUtils.clearCache(activity);
                        ToastUtil.show(recvStr);
                    }
                }), new DialogButton("取消", null));
                break;
            }

            case R.id.menu_praise: {
                try {
                    // startActivity throws when no installed app handles the market URI, and the
                    // catch then shows a toast instead of crashing.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnodex.child.story")));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show("未找到合适的应用商店");
                }
                break;
            }
            case R.id.menu_about:
                Fragment about = new AboutFragment();
                FragmentNavigator.addFragment(R.id.app_child_layout, about);
                break;
            case R.id.menu_exit: {
                // The exit row clears user data through GradeAgeController.
                GradeAgeController.clearUserData();
                break;
            }
            case R.id.menu_private_policy:
                // The policy page is a web view fragment. The URL goes into a CommonBean, which
                // becomes its arguments together with "menu" and 0.
                Fragment f = new DuoWebViewFrg();
                CommonBean prviatePolicy = new CommonBean();
                prviatePolicy.url = "http://www.kidstories.example/baby/private_policy/policy.html";
                Bundle b = prviatePolicy.toBundle("menu", 0);
                f.setArguments(b);
                FragmentNavigator.addFragment(R.id.app_child_layout, f);
                break;

        }
    }
}
