/*
 * Runs the five-page main screen. A ViewPager is filled by MainAdapter, and a tab controller's tab
 * tags "0" to "4" select its pages. onCreate picks the start page from the intent extra, then the
 * saved page, then a channel-dependent or fixed default, and stores it in the static startPage
 * that MainAdapter reads. It then wires the grade, tab, download and player controllers, the event
 * bus and a pay observer. Tab changes save the page and toggle the header. A back press that
 * nothing else consumes asks for a second press, and two presses within two seconds clear session
 * state and end the process.
 */
package com.melnodex.child.games.babysong.ui.main;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.speech.speechengine.SpeechEngineGenerator;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.games.babysong.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.messagemgr.MessageKeys;
import com.melnodex.child.story.messagemgr.events.UserEvents.GradeConfigEvent;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.DdFragmentActivity;
import com.melnodex.child.story.ui.activity.DownloadHandler;
import com.melnodex.child.story.ui.controller.GradeAgeController;
import com.melnodex.child.story.ui.controller.PlayerController2;
import com.melnodex.child.story.ui.controller.MainTabController;
import com.melnodex.child.story.ui.util.BackExitHelper;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.child.ChildAgeUtil;
import com.melnodex.child.story.ui.util.child.ChildLockDialogHelper;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.umeng.analytics.MobclickAgent;

import stats.ChildStatsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.GameSelectListener;

public class MainActivity extends DdFragmentActivity implements TabHost.OnTabChangeListener {

    /**
     * Static so MainAdapter can read it when building pages; holds -1 while onCreate is still
     * choosing, then a page index 0 to 4.
     */
    public static int startPage;
    /**
     * Points at the live activity from onCreate until clearSession resets it to null.
     */
    public static MainActivity Instance;
    private MainTabController tabController;

    /**
     * Time of the last back press that showed the quit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;
    private ViewPager pager;
    private View header;
    private Handler handler;

    private GradeAgeController gradeController;

    private BackExitHelper exitHelper;

    /**
     * Attached under the pay observer key in onCreate and detached in onDestroy; opens the VIP
     * purchase screen with source "game" and the selected position, ignoring the tag.
     */
    private GameSelectListener gameListener = new GameSelectListener() {

        @Override
        public void onGameSelected(String tag, int pos) {
            ContainerActivity.startBuyVip(MainActivity.this, "game", pos);
        }
    };

    /**
     * Runs only on a confirmed exit, resetting shared singletons and static state before the
     * process is killed.
     */
    private void clearSession() {
        MainActivity.Instance = null;
        ChildLockDialogHelper.getDialog(this).dismiss();
        NetworkStateUtil.reset();
        ChildStatsManager.getInstance().flush();
        PlayerController2.getInstance().setAutoPlay(true);
        UserManager.getInstance().clearUser();
    }

    /**
     * The "albumId" extra arrives as a string; no intent, an empty extra or a non-numeric value
     * such as "abc" gives 0, while "12" gives 12.
     */
    private int getAlbumId() {
        int albumId = 0;
        if (getIntent() != null) {
            String id = getIntent().getStringExtra("albumId");
            if (!TextUtils.isEmpty(id)) {
                try {
                    albumId = Integer.parseInt(id);
                } catch (Exception e) {
                }
            }
        }
        return albumId;
    }

    /**
     * Returns null when there is no intent or no "albumName" extra.
     */
    private String getAlbumName() {
        if (getIntent() != null) {
            return getIntent().getStringExtra("albumName");
        }
        return null;
    }

    /**
     * -1 means no usable "page" extra, and onCreate treats it as the signal to fall back to the
     * saved page; "3" gives 3, "x" gives -1.
     */
    private int getIntentPage() {
        int page = -1;
        if (getIntent() != null) {
            String index = getIntent().getStringExtra("page");
            if (!TextUtils.isEmpty(index)) {
                try {
                    page = Integer.parseInt(index);
                } catch (Exception e) {
                }
            }
        }
        return page;
    }

    /**
     * Called after pager and header are assigned, which onTabChanged dereferences once this
     * activity is the tab listener.
     */
    private void initControllers() {
        gradeController = GradeAgeController.getInstance(this);
        tabController = new MainTabController();
        tabController.attach(this);
        tabController.setOnTabChangeListener(this);

        // The DownloadHandler becomes DataManager's listener, so download callbacks go through it.
        handler = new DownloadHandler();
        DataManager.getInstance().setListener(handler);
        PlayerController2.getInstance().initViews();
    }

    @Override
    public void onBackPressed() {
        // Back first goes to the listener set on GradeAgeController (search results return to the
        // hot keys), then pops in-app fragments; the exit logic runs only when nothing was left to pop.
        if (gradeController.handleBackPressed() || FragmentNavigator.popBackStack()) {
            return;
        }
        // First press stores the time and shows a toast; a second within 2000 ms exits. Presses at
        // 10000 and 11500 ms differ by 1500, so the second exits, while a press at 13000 after one
        // at 10000 just restarts the window.
        long timeNow = System.currentTimeMillis();
        if (timeNow - lastBackPressTime <= 2000) {
            clearSession();
            if (exitHelper != null) {
                exitHelper.onExit();
            }
            finish();
            // Killing the process after finish ends all app state, not just this activity.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            lastBackPressTime = timeNow;
            ToastUtils.showShortToast(R.string.press_again_quit);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.Instance = this;

        setContentView(R.layout.activity_main3);
        // The light status bar flag needs API 23; content is laid out under a transparent status
        // bar.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        pager = (ViewPager)findViewById(R.id.vp_main);
        // With five pages, a limit of 4 keeps every created page alive from any position, so tab
        // switches do not rebuild fragments.
        pager.setOffscreenPageLimit(4);

        MainAdapter adapter = new MainAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        header = findViewById(R.id.app_header);
        // Page from the intent, then the saved page, then a default
        startPage = getIntentPage();
        if (startPage == -1) {
            startPage = PreferencesUtils.getCurMainPage();
            if (startPage == -1 && App.getInstance().hasCustomChannel) {
                startPage = 2;
            }
        }

        if (startPage == -1) {
            startPage = 1;
        }
        // Page 0 is already the pager's initial item, so no jump is needed.
        if (startPage != 0) {
            pager.setCurrentItem(startPage);
        }
        // Matches onTabChanged, where only page 4 hides the header.
        if (startPage == 4) {
            header.setVisibility(View.GONE);
        }
        initControllers();

        // Registered after initControllers, so grade events normally find gradeController set.
        EventBus.getDefault().register(this);

        // Both bounds at -1 mean no age range is set, so the fixed all-ages label is reported
        // instead of the range label.
        if (ChildAgeUtil.getMinAge() == -1 && ChildAgeUtil.getMaxAge() == -1) {
            MobclickAgent.onEvent(this, "ev_age", "全年龄");
        } else {
            MobclickAgent.onEvent(this, "ev_age", ChildAgeUtil.getAgeLabel());
        }
        exitHelper = new BackExitHelper();
        MessageCenter.getInstance().attach(MessageKeys.OBSERVER_PAY, gameListener);
        SpeechEngineGenerator.PrepareEnvironment(getApplicationContext(), getApplication());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registrations made in onCreate so this activity is not kept after
        // destruction.
        EventBus.getDefault().unregister(this);
        MessageCenter.getInstance().detach(MessageKeys.OBSERVER_PAY, gameListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgGradeConfig(GradeConfigEvent event) {
        if (gradeController != null) {
            gradeController.onGradeChanged();
        }
    }

    @Override
    public void onTabChanged(String str) {
        Log.i("onTabChanged ", str);
        switch (str) {
            case "0":
                PreferencesUtils.saveCurMainPage(0);
                pager.setCurrentItem(0, false);
                header.setVisibility(View.VISIBLE);
                break;
            case "1":
                PreferencesUtils.saveCurMainPage(1);
                pager.setCurrentItem(1, false);
                header.setVisibility(View.VISIBLE);
                break;
            case "2":
                PreferencesUtils.saveCurMainPage(2);
                pager.setCurrentItem(2, false);
                header.setVisibility(View.VISIBLE);
                break;
            case "3":
                PreferencesUtils.saveCurMainPage(3);
                pager.setCurrentItem(3, false);
                header.setVisibility(View.VISIBLE);
                break;
            case "4":
                PreferencesUtils.saveCurMainPage(4);
                pager.setCurrentItem(4, false);
                header.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Depends on initControllers having run, since tabController is only created there.
     */
    public void updateTab(int id) {
        tabController.setTab(id);
    }
}
