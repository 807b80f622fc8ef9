/*
 * Hosts the audio and video players as fragments in one container. The PARAM_IS_AUDIO extra picks
 * the starting fragment, and switchAudioOrVideo swaps between them later. The static start methods
 * build single-top intents carrying the mode, an optional serialized VideoAlbum and a JSON string
 * of tab albums, which showVideoFragment reads back. Switching hides rather than removes the other
 * fragment, so a fragment is built once and then reused through resumePlay. isAudioMode records
 * which fragment is visible and decides whether back presses reach the video fragment. Window
 * flags, orientation and status-bar look change together with each switch.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.setting.LockActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayerState;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.frg.AudioPlayFrg;
import com.melnodex.child.story.ui.frg.VideoPlayFrg;
import com.melnodex.child.story.util.StatusBarUtil;
import com.melnodex.games.earlyedu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stats.Tracker;

public class PlayActivity extends FragmentActivity {
    public static final String TAG = PlayActivity.class.getSimpleName();
    private AudioPlayFrg audioFragment;
    private VideoPlayFrg videoFragment;
    /**
     * Read from the gameId extra in onCreate (0 when absent) and passed to the video fragment at
     * launch.
     */
    private int gameId;
    /**
     * System UI flags captured in onCreate before any mode is applied; restored whenever video
     * mode is shown.
     */
    private int originalUiVisibility;
    /**
     * Light-status-bar flag applied in audio mode, giving dark status icons on the audio screen.
     */
    private int lightStatusBarFlag;

    // 从音频模式切到视频模式
    public static final String AUDIO_TO_VIDEO = "audio_to_video";
    // 从视频模式切换到音频模式
    public static final String VIDEO_TO_AUDIO = "video_to_audio";

    // 进入音频播放模式
    public static final String TO_AUDIO_PLAY = "to_audio_play";

    /**
     * Intent extra key for the launch mode; when it is absent, onCreate defaults to video mode.
     */
    private static final String IS_AUDIO_PARAM = "PARAM_IS_AUDIO";

    //重建Activity
    public static final String EVENT_RECREATE_PLAY_ACT = "recreate_play_act";

    /**
     * True while the audio fragment is the visible one; set by both show methods and by
     * switchAudioOrVideo.
     */
    private boolean isAudioMode;

    private Handler handler;

    private final String playlistKey = "playlist", pbeanKey = "pbean", indexKey = "index", isAudioKey = "isaudio";

    /**
     * Launches in either mode despite its name. The source is logged as an analytics event only
     * for audio launches with a non-empty from. With FLAG_ACTIVITY_SINGLE_TOP, an instance already
     * on top receives the intent instead of a new one being created.
     */
    public static void startAudioPlayFrom(Context context, boolean isAudioMode, String from) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(IS_AUDIO_PARAM, isAudioMode);
        if (isAudioMode && !TextUtils.isEmpty(from)) {
            Map<String, String> OPLOG_CONFIG = new HashMap<>();
            OPLOG_CONFIG.put("from", from);
            MobclickAgent.onEvent(App.getInstance(), TO_AUDIO_PLAY, OPLOG_CONFIG);
        }
        context.startActivity(intent);
    }

    public static void startVideoAlbum(Context context, VideoAlbum album) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(IS_AUDIO_PARAM, false);
        intent.putExtra("videoAlbum", album);
        context.startActivity(intent);
    }

    /**
     * Tab albums travel as a fastjson string rather than a serializable list; showVideoFragment
     * passes the string on unparsed.
     */
    public static void startVideoAlbumWithTabs(Context context, VideoAlbum album, List<VideoAlbum> tabAlbums) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(IS_AUDIO_PARAM, false);
        intent.putExtra("videoAlbum", album);
        String json = JSON.toJSONString(tabAlbums);
        intent.putExtra("tabAlbums", json);
        context.startActivity(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.d(TAG, "onConfigurationChanged");
    }

    /**
     * Below API 23 the light-status-bar flag does not exist, so the call is skipped and the bar
     * keeps its current look.
     */
    private void applySystemUiVisibility(boolean audio) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(audio ?
                    lightStatusBarFlag : originalUiVisibility);
        }
    }

    public static void startPlay(Context context, boolean isAudioMode) {
        startAudioPlayFrom(context, isAudioMode, null);
    }

    /**
     * The event name records the target mode: true logs video-to-audio. The current hour, e.g.
     * "21", is attached as a parameter.
     */
    public static void reportModeSwitch(boolean isAudioMode) {
        Map<String, String> OPLOG_CONFIG = new HashMap<>();
        OPLOG_CONFIG.put("hours", "" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        MobclickAgent.onEvent(App.getInstance(), isAudioMode ? VIDEO_TO_AUDIO : AUDIO_TO_VIDEO, OPLOG_CONFIG);
    }

    /**
     * Used only for an audio launch; the fragment is built with no start position, unlike the one
     * created in switchAudioOrVideo.
     */
    private void showAudioFragment() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        audioFragment = new AudioPlayFrg();
        getSupportFragmentManager().beginTransaction().add(R.id.v_container, audioFragment).commit();
        isAudioMode = true;
    }

    private void showVideoFragment() {
        // The album is null for launches that did not pass one, such as startWithTabAlbums, and is
        // handed to the fragment as is.
        VideoAlbum willPlayAlbum = (VideoAlbum) getIntent().getSerializableExtra("videoAlbum");
        String tabAlbumsStr = getIntent().getStringExtra("tabAlbums");
        videoFragment = VideoPlayFrg.newInstance(gameId, false, 0, willPlayAlbum, tabAlbumsStr);
        getSupportFragmentManager().beginTransaction().add(R.id.v_container, videoFragment).commit();
        isAudioMode = false;

        // Video always starts in landscape, while an audio launch leaves orientation unchanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Tracker.with(this).trackPageView();
    }

    /**
     * Sends no mode extra, so onCreate falls back to video mode.
     */
    public static void startWithTabAlbums(Context context, String tabList) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tabAlbums", tabList);
        context.startActivity(intent);
    }

    /**
     * fromWhich and progress are only passed on, to resumePlay or (progress alone) to newInstance,
     * and are not interpreted here.
     */
    public void switchAudioOrVideo(boolean audio, int fromWhich, int progress) {
        reportModeSwitch(audio);
        applySystemUiVisibility(audio);
        com.melnodex.base.log.Logger.d(TAG, "changeAudioOrVideo  progress: " + progress + " isAudio: " + audio + " pos: " + fromWhich);
        // Told before the transaction, so the video fragment knows the new mode even while it is
        // being hidden.
        if (videoFragment != null) {
            videoFragment.setAudioMode(audio);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (audio) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            transaction.hide(videoFragment);
            // The first switch to audio after a video launch creates the fragment at the given
            // progress. Later switches reuse it and resume from the current MediaManager entry.
            if (audioFragment == null) {
                audioFragment = AudioPlayFrg.newInstance(progress);
                transaction.add(R.id.v_container, audioFragment);
            } else  {
                transaction.show(audioFragment);
                PlayEntry entry = MediaManager.getInstance().getPlayEntry();
                // A null entry yields a null parent book, and resumePlay receives both as null.
                CommonBean parentBook = entry != null ? entry.mParentBook : null;
                audioFragment.resumePlay(entry, parentBook, fromWhich, progress);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isAudioMode = true;
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            transaction.hide(audioFragment);
            if (videoFragment == null) {
                // After an audio launch no video fragment exists yet, so its game id comes from
                // the currently playing bean, or 0 when nothing plays. This local shadows the
                // field, which keeps the launch value.
                CommonBean curBean = PlayerState.getCurBean();

                int gameId = curBean == null ? 0 : curBean.mGameId;
                videoFragment = VideoPlayFrg.newInstance(gameId, true, progress, null, null);
                transaction.add(R.id.v_container, videoFragment);
            } else {
                transaction.show(videoFragment);
                videoFragment.resumePlay(null, null, fromWhich, progress);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isAudioMode = false;
        }
        // The single commit applies the hide, add and show together.
        transaction.commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this precedes
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Starts fullscreen with the screen kept on; audio mode later clears fullscreen, but
        // keep-screen-on stays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        StatusBarUtil.setup(this);

        // On API 28 and up, content may extend into the display cutout on the short edges, so
        // landscape video uses the full width.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.activity_play);

        Intent intent = getIntent();
        if (intent != null) {
            gameId = intent.getIntExtra("gameId", 0);
            boolean isAudioMode = intent.getBooleanExtra(IS_AUDIO_PARAM, false);
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // After recreation the fragment manager restores the old fragments. They are removed
            // so the fragment added below is the only one in the container.
            if (fragments != null && fragments.size() > 0) {
                Logger.d(TAG, "恢复的时候fragments不为空");
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (Fragment fragment : fragments) {
                    transaction.remove(fragment);
                }
                transaction.commit();
            }
            // Captured after StatusBarUtil.setup, so video mode restores the flags that setup
            // left.
            originalUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            lightStatusBarFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            if (isAudioMode) {
                showAudioFragment();
            } else {
                showVideoFragment();
            }
            applySystemUiVisibility(isAudioMode);

            MobclickAgent.onEvent(this, "pv_videoplayer");
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In video mode, back goes to the video fragment first. If it returns true the press is
        // consumed; otherwise normal activity handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isAudioMode && videoFragment != null) {
                if (videoFragment.onKeyDown(keyCode, event)) return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setup(this);
        // While the lock preference is on and the app is in the foreground, every resume opens the
        // lock screen over the player.
        if (PreferencesUtils.isLock()) {
            if (App.getInstance().isAppInForeground()) {
                Intent intent = new Intent(this, LockActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are forwarded only to the video fragment; the audio fragment gets none.
        if (videoFragment != null) {
            videoFragment.onFocusChanged(hasFocus);
        }
    }
}
