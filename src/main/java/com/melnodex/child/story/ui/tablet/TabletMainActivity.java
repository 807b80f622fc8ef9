/*
 * Hosts the tablet home screen: a five-tab navigator, a content area run by TabletFragmentSwitcher
 * and a bottom playback bar run by TabletPlayControl. onCreate makes the window full screen and
 * screen-on, and records the device model once. It then inflates the layout, builds the navigator,
 * routes tab selection to the switcher, and wires up the player, data manager and message
 * listeners. onDestroy removes these registrations and releases the shared services. Back shows a
 * quit popup whose confirmation shuts services down and finishes, and the volume keys act on the
 * music stream.
 */
package com.melnodex.child.story.ui.tablet;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.utils.ConfigUtils;
import com.melnodex.base.utils.Prefs;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.PlayerState;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.messagemgr.MessageKeys;
import com.melnodex.child.story.messagemgr.events.GradeEvents;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.activity.DownloadHandler;
import com.melnodex.child.story.ui.controller.PlayerController2;
import com.melnodex.child.story.ui.tablet.navigation.DuoNavigator;
import com.melnodex.child.story.ui.tablet.navigation.TabItem;
import com.melnodex.child.story.ui.tablet.popup.QuitPopup;
import com.melnodex.child.story.ui.util.child.ChildLockDialogHelper;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import observer.PlayerStateListener;
import stats.ChildStatsManager;

/**
 * 平板专用主界面 (导航栏 + 内嵌 DuoModuleFragment)。
 */
public class TabletMainActivity extends FragmentActivity {

    private DuoNavigator navigator;
    private TabletFragmentSwitcher fragmentSwitcher;
    private RelativeLayout playControlLayout;
    private Handler handler;
    private TabletPlayControl playControl;

    /**
     * Attached to MessageCenter under OBSERVER_PLAY in onCreate and detached in onDestroy. When
     * playback stops, it redraws the play-mode icon from the global PlayerState.mPlayMode.
     */
    private PlayerStateListener playStateListener = new PlayerStateListener() {
        @Override
        public void onPlayStateChanged(boolean playing) {
            if (playControl != null && !playing) {
                playControl.updatePlayModeIcon(PlayerState.mPlayMode);
            }
        }
    };

    /**
     * Releases the app-wide singletons: the child-lock dialog, the network state, pending
     * statistics, the player controller and the user manager. It is called from the quit popup's
     * onQuit and from onDestroy.
     */
    private void shutdownServices() {
        ChildLockDialogHelper.getDialog(this).dismiss();
        NetworkStateUtil.reset();
        ChildStatsManager.getInstance().flush();
        PlayerController2.getInstance(this).release(true);
        UserManager.getInstance().release();
    }

    private void initControllers() {
        // The switcher builds its fragments in its constructor, so tab 0 (cartoon) can be shown at
        // once.
        fragmentSwitcher = new TabletFragmentSwitcher(getSupportFragmentManager());
        fragmentSwitcher.selectTab(0);

        PlayerController2.getInstance(this).init();

        // DataManager reports download events to this handler.
        handler = new DownloadHandler();
        DataManager.getInstance().setListener(handler);

        // bindViews needs playControlLayout, which initNavigator assigns; this is why onCreate
        // runs initNavigator first. The control is added as a player listener here and removed in
        // onDestroy.
        playControl = new TabletPlayControl(this);
        playControl.bindViews(playControlLayout);
        PlayerController2.getInstance(this).addListener(playControl);
    }

    private void initNavigator() {
        playControlLayout = (RelativeLayout) findViewById(R.id.play_control);
        navigator = (DuoNavigator) findViewById(R.id.navigator);
        // Tabs are added in the order cartoon, song, story, mine, search. This matches the
        // fragment order in TabletFragmentSwitcher, because the selected index is passed straight
        // to selectTab.
        navigator.addItem(new TabItem(R.drawable.tablet_cartoon_normal, R.drawable.tablet_cartoon_selected))
                .addItem(new TabItem(R.drawable.tablet_song_normal, R.drawable.tablet_song_selected))
                .addItem(new TabItem(R.drawable.tablet_story_normal, R.drawable.tablet_story_selected))
                .addItem(new TabItem(R.drawable.tablet_mine_normal, R.drawable.tablet_mine_selected))
                .addItem(new TabItem(R.drawable.tablet_search_normal, R.drawable.tablet_search_selected))
                .setAnimationEnabled(true)
                .setIndicatorColor(getResources().getColor(R.color.tablet_album_bg))
                .build();
    }

    /**
     * Forwards only while the mine page is hidden, since getMineModule returns null when mine is
     * the visible tab.
     */
    public void pauseModule() {
        if (fragmentSwitcher.getMineModule() != null) {
            fragmentSwitcher.getMineModule().pauseModule();
        }
    }

    public void resumeModule() {
        if (fragmentSwitcher.getMineModule() != null) {
            fragmentSwitcher.getMineModule().resumeModule();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags are set before super.onCreate and setContentView, so the window is already
        // full screen and screen-on when content is added.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        AppInfo2.initScreenSize(this);
        UmengShareHelper.init(this);

        // The prefs flag limits the brand:model event to the first launch that sees it unset. An
        // empty brand or model is reported as "unknow", so a device with neither sends
        // "unknow:unknow".
        if (!Prefs.getBoolean("tablet_device", false)) {
            Prefs.putBoolean("tablet_device", true);
            String brand = Build.BRAND;
            brand = StringUtils.isEmpty(brand) ? "unknow" : brand;
            String model = Build.MODEL;
            model = StringUtils.isEmpty(model) ? "unknow" : model;
            UmengShareHelper.logEventWithValue("tablet_device", brand + ":" + model);
        }

        ConfigUtils.apply(getApplicationContext(), 11);
        setContentView(R.layout.tablet_activity_main);

        // The order matters: initNavigator finds the views, bindTabListener needs the navigator,
        // and initControllers needs playControlLayout.
        initNavigator();
        bindTabListener();
        initControllers();
        MessageCenter.getInstance().attach(MessageKeys.OBSERVER_PLAY, playStateListener);
        // Registration lets onMsgSetting open the settings drawer when a SettingEvent is posted.
        EventBus.getDefault().register(this);
    }

    /** The mine page's 设置 row opens the settings side menu. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgSetting(GradeEvents.SettingEvent event) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each registration made in onCreate is removed here before the services are released.
        EventBus.getDefault().unregister(this);
        PlayerController2.getInstance(this).removeListener(playControl);
        MessageCenter.getInstance().detach(MessageKeys.OBSERVER_PLAY, playStateListener);
        shutdownServices();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Volume keys are consumed and always applied to the music stream, with the system
            // volume panel shown.
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    // The quit listener is set again on each back press. Pressing back while the
                    // popup is showing dismisses it, and otherwise the popup is shown over the
                    // root view; confirming runs shutdownServices and then finish.
                    QuitPopup quitPopup = QuitPopup.getInstance(this).setListener(new QuitPopup.QuitListener() {
                        @Override
                        public void onQuit() {
                            shutdownServices();
                            finish();
                        }
                    });
                    if (quitPopup.isShowing()) {
                        quitPopup.dismiss();
                    } else {
                        quitPopup.show(findViewById(R.id.tablet_root_view));
                    }
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            // Any exception, for example from the audio service or the popup, falls back to the
            // default key handling.
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page "TabletMain" ends here and starts again in onResume.
        MobclickAgent.onPageEnd("TabletMain");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengShareHelper.initShareApi(this);
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("TabletMain");
        // The player controller is resumed each time the activity resumes.
        PlayerController2.getInstance(this).resume();
    }

    private void bindTabListener() {
        navigator.setTabSelectedListener(new DuoNavigator.OnTabSelectedListener() {
            @Override
            public void onTabReselected(int index) {
            }

            @Override
            public void onTabUnselected(int index) {
            }

            @Override
            public void onTabSelected(int index) {
                // Reselect and unselect are ignored; only a new selection switches content.
                fragmentSwitcher.selectTab(index);
            }
        });
    }
}
