/*
 * Launch screen that gates the app on privacy consent, may show a bid-based splash ad, then
 * forwards to the phone or tablet main activity. Until consent is recorded a dialog is shown;
 * agreeing initializes SDKs and moves on to the ad step. Logged-in users, disabled ads and play
 * counts below the skip threshold get a 1500 ms handler delay; otherwise SplashAdManager callbacks
 * decide when to leave. Every exit runs jumpToMain, which cancels pending messages, starts main
 * with this intent's data unless fromMain is set, and finishes.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.ui.base.BaseActivity;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.ui.tablet.TabletMainActivity;
import com.melnodex.child.story.ui.util.PrivacyDialog;
import com.melnodex.child.story.util.AdCandidate;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.util.SplashAdManager;
import com.melnodex.games.earlyedu.R;
import com.tencent.mm.opensdk.utils.Log;

import java.util.Calendar;

public class SplashActivity extends BaseActivity {

    private static final String logTag = "SplashWithAdActivity";
    /**
     * Set when the ad is clicked; the next onResume then leaves the splash, so coming back from
     * the ad's target goes straight to main.
     */
    public boolean adClicked = false;
    private MediaPlayer welcomePlayer;
    /**
     * Time budget given to SplashAdManager for choosing an ad; the fallback paths use a fixed 1500
     * ms instead.
     */
    private static final int splashTimeoutMs = 3500;

    private final int jumpMessageWhat = 1;

    /**
     * Bound to the main looper, so the jump runs on the UI thread;
     * removeCallbacksAndMessages(null) in onDestroy and jumpToMain drops a pending jump.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == jumpMessageWhat) {
                jumpToMain();
            }
        }
    };

    /**
     * Forces font scale to 1, so the system text-size setting does not resize the splash layout; a
     * null base context gets no override.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if (newBase == null) {
            return;
        }
        Configuration configuration = newBase.getResources().getConfiguration();

        configuration.fontScale = 1;
        applyOverrideConfiguration(configuration);
    }

    /**
     * The first call only sets adClicked; a second call, or a later onResume, leaves for main.
     */
    private void jumpAfterAdClick() {
        Log.i("onAdLoaded", "jumpWhenCanClick " + this.adClicked);
        if (this.adClicked)
            jumpToMain();
        else this.adClicked = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks that a splash has started, a flag that entry points such as PushActivity check
        // before starting another.
        App.getInstance().bootCompleted = true;
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.activity_ad_initiate);

        // This additional flag doesn't exist on pre-M, so do it this way
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Lays content under a transparent status bar with dark icons, so the splash artwork
            // fills the top of the screen.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        AppInfo2.initScreenSize(this);

        NetworkStateUtil.init();

        // On first run the consent dialog is shown and the ad step waits for agreement; later runs
        // go straight to the ad step.
        if (!PreferencesUtils.isAdmitPrivacyPolicy()) {
            showPrivacyPolicy();
        } else {
            loadSplashAd();
        }
    }

    /**
     * Called when the activity is about to be destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending jump, so a destroyed splash does not start the main activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        SplashAdManager.destroyAll();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the user cannot leave during the consent dialog or the ad.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After an ad click, resuming leaves immediately instead of waiting for the ad's close
        // callback.
        if (this.adClicked) {
            jumpToMain();
        }
    }

    private void loadSplashAd() {
        // Logged-in users skip ads and get only the fixed delay.
        if (UserManager.getInstance().isLogin()) {
            handler.sendEmptyMessageDelayed(jumpMessageWhat, 1500);
            return;
        }
        // Ads run only when the global and splash switches are both on and the play count has
        // reached skipad. For example, with skipad 3, counts 0 to 2 get the 1500 ms fallback and
        // counts of 3 or more get ads.
        if (DuoConfig.AD_CONF.enable && DuoConfig.AD_CONF.splash.enable && PreferencesUtils.getTotalPlayCount() >= DuoConfig.AD_CONF.splash.skipad) {
            SplashAdManager.startSplashAds(SplashActivity.this, splashTimeoutMs, new SplashAdManager.SplashCallback() {
                @Override
                public void onBidWon(AdCandidate candidate) {
                    // A result can arrive while the activity is finishing; the container is left
                    // untouched then.
                    if (isDestroyed() || isFinishing()) return;
                    FrameLayout container = findViewById(R.id.fl_splash_container);
                    container.removeAllViews();
                    SplashAdManager.showSplash(candidate, container);
                }

                @Override
                public void onShown(AdCandidate candidate) {
                }

                // Only records the click; leaving happens later in onResume or onClose.
                @Override
                public void onClick(AdCandidate candidate) {
                    Log.i("onAdLoaded", "onSplashAdClick");
                    adClicked = true;
                }

                @Override
                public void onClose(AdCandidate candidate) {
                    jumpToMain();
                }

                @Override
                public void onRenderFail(AdCandidate candidate) {
                    jumpToMain();
                }

                @Override
                public void onNoAd() {
                    jumpToMain();
                }
            });
        } else {
            handler.sendEmptyMessageDelayed(jumpMessageWhat, 1500);
        }
    }

    private void jumpToMain() {
        // Clearing messages stops the delayed jump from running again after this call.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // fromMain launches came from the main screen, so only the splash closes and no new main
        // activity is started.
        if (!getIntent().getBooleanExtra("fromMain", false)) {
            Intent intent = new Intent(this, DensityUtil.isPad() ? TabletMainActivity.class : MainActivity.class);
            copyIntentData(intent);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Forwards data, action and all extras, so push fields such as page and albumId reach the main
     * activity.
     */
    private void copyIntentData(Intent main) {
        main.setData(getIntent().getData());
        main.setAction(getIntent().getAction());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            main.putExtras(bundle);
        }
    }

    /**
     * Plays only from 06:30 to 21:30 inclusive. For example, 06:29 is 389 minutes, below 390, so
     * it returns without playing.
     */
    private void playWelcomeSound() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("fromMain", false)) {
            return;
        }
        Calendar c = Calendar.getInstance();
        int minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        if (minutes < (6 * 60 + 30) || minutes > (21 * 60 + 30)) {
            return;
        }
        // Runs after 400 ms through MessageCenter; the ringer mode is checked when the task runs,
        // not when it is scheduled.
        MessageCenter.getInstance().postDelayed(400, new MessageCenter.MessageTask() {
            @Override
            public void run() {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager == null) {
                    return;
                }
                int ringerMode = audioManager.getRingerMode(); // 静音模式和振动模式
                if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    return;
                }
                try {
                    welcomePlayer = MediaPlayer.create(getApplicationContext(), R.raw.welcome);
                    // MediaPlayer.create returns null when the resource cannot be prepared, and
                    // nothing plays then.
                    if (welcomePlayer == null) {
                        return;
                    }
                    // Releases the player after one play and clears the field, so each sound
                    // instance is used once.
                    welcomePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mp != null) {
                                mp.setOnCompletionListener(null);
                                mp.stop();
                                mp.release();
                            }
                            welcomePlayer = null;
                        }
                    });
                    welcomePlayer.start();
                } catch (Exception e) {
                    Logger.d(logTag, "wel-sound");
                }
            }
        });

    }

    /**
     * Disagreeing closes the splash only for the one channel named in the code; other channels
     * show a toast and stay on the splash.
     */
    private void showPrivacyPolicy() {
        PrivacyDialog.showDialog(this, new PrivacyDialog.PrivacyCallback() {
            @Override
            public void onAgreed() {
                App.getInstance().initSdks();
                loadSplashAd();
            }

            @Override
            public void onDisagreed() {
                if ("oppo".equals(App.getAppInstance().getUmengChannel())) {
                    finish();
                }else {
                    Toast.makeText(SplashActivity.this, R.string.privacy_disagree, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
