/*
 * Loads a game's resources and then hands off to the game screen. onCreate reads the game bean
 * from the launching intent. On the timer's first tick, downloadGame derives the zip path and the
 * extract directory and starts a BundleDownloader, which reports progress, state and errors as
 * messages to DownloadHandler. When the downloader calls PrepareCallback, prepareGame checks the
 * files or extracts them again; on success it sets ready and calls launchGame unless the exit
 * dialog is open. ready and exitDialogShown are shared with the exit dialog, so whichever finishes
 * last starts the game, and failures go through showRetryDialog, which can delete files and
 * restart the download.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import callback.Callback2;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.io.PathUtils;
import com.melnodex.base.io.IoUtils;
import com.melnodex.base.io.ZipUtils;
import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.analysis.Analytics;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StoragePaths;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.download.BundleDownloader;
import com.melnodex.child.story.download.DownloadError;
import com.melnodex.child.story.download.DownloadEvent;
import com.melnodex.child.story.download.DownloadState;
import com.melnodex.child.story.download.DownloadTask;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.messagemgr.events.GameEvents;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.core.utils.CountDownTimer;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

/**
 * cocos游戏启动界面
 */
public class CocosLoadingActivity extends Activity {
    private static final String TAG = "CocosLoadingActivity";
    private CommonBean gameBean;
    private String gameDir = null;
    private boolean ready = false;
    /**
     * Recreated on every downloadGame call, including retries; the earlier instance is not
     * referenced again here.
     */
    private BundleDownloader downloader = null;

    /**
     * Receives the download callbacks; it holds the activity only weakly, so pending messages
     * don't keep a finished activity reachable.
     */
    private Handler handler = new DownloadHandler(this);


    private static class DownloadHandler extends Handler {
        private WeakReference<CocosLoadingActivity> activityRef;

        public DownloadHandler(CocosLoadingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be the DownloadTask; messages without it, or arriving after the
            // activity has been collected, are dropped.
            final DownloadTask task = (DownloadTask) msg.obj;
            final CocosLoadingActivity activity = activityRef.get();
            if (task == null || activity == null) {
                return;
            }
            // msg.what carries a DownloadEvent ordinal, so the sender's enum order must match this
            // one.
            DownloadEvent event = DownloadEvent.values()[msg.what];

            switch (event) {
                case PROGRESS_REPORT:
                    if (activity.progressText != null) {
                        activity.progressText
                                .setText("正在加载资源  " + task.getProgress() + "%");
                    }
                    break;
                case STATE_CHANGED:
                    // Only the transition to COMPELETED changes the text; other state changes
                    // leave the last progress line in place.
                    if (activity.progressText != null && task.state == DownloadState.COMPELETED) {
                        activity.progressText.setText("正在打开游戏");
                    }
                    break;
                case ERROR:
                    try {
                        // arg1 carries a DownloadError ordinal; an out-of-range value throws and
                        // is caught below, so no dialog appears.
                        DownloadError errorCode = DownloadError.values()[msg.arg1];
                        if (errorCode == DownloadError.NOT_ENOUGH_SPACE) {
                            // Space and network errors pass no paths, so pressing retry only
                            // downloads again without deleting anything.
                            activity.showRetryDialog("手机空间不足，无法加载游戏");
                            Logger.d("devlog", "手机空间不足，无法加载游戏：");
                        } else if (errorCode == DownloadError.NETWORK_UNAVAILABLE) {
                            activity.showRetryDialog("请检查手机网络状态");
                            Logger.d("devlog", "请检查手机网络状态：");
                        } else {
                            // Other errors pass the bundle and zip paths, so pressing retry
                            // deletes both before downloading again.
                            activity.showRetryDialog("游戏资源下载失败，是否重试", task.getBundlePath(), task
                                    .getZipPath());
                            Logger.d("devlog", "游戏资源下载失败，是否重试");
                        }
                        Logger.d("devlog", "未知错误");
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handed to BundleDownloader in downloadGame; when onResult is called, it runs prepareGame on
     * the calling thread and then posts the outcome through MessageCenter. Both arguments are
     * ignored.
     */
    private static class PrepareCallback implements Callback2 {
        private WeakReference<CocosLoadingActivity> activityRef;

        public PrepareCallback(CocosLoadingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Object onResult(Object obj1, Object obj2) {
            if (activityRef.get() != null) {
                final boolean success = activityRef.get().prepareGame();
                MessageCenter.getInstance().post(new MessageCenter.MessageTask() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            if (success) {
                                // ready is set even when the exit dialog is open, so the dialog's
                                // cancel button can still launch later.
                                activityRef.get().ready = true;
                                if (activityRef.get().exitDialogShown == false) {
                                    activityRef.get().launchGame();
                                }
                            } else {
                                // Only the zip is passed, so retry deletes it and forces a fresh
                                // download followed by extraction.
                                activityRef.get().showRetryDialog("游戏资源加载失败", activityRef.get().gameBean.zipPath);
                            }
                        }
                    }
                });

            }
            return null;
        }
    }

    /**
     * Both paths depend on id and version: id 42 and version 3 give 42_v3.zip in the zip directory
     * and 42_v3 as the extract directory, so a different version gets its own files.
     */
    private void downloadGame() {
        Logger.d(TAG, "downloadGame");
        gameBean.zipPath = PathUtils
                .join(StoragePaths.getDir(getZipType()), gameBean.id + "_v" + gameBean.version + ".zip");
        gameDir = PathUtils
                .join(StoragePaths.getDir(getDirType()), gameBean.id + "_v" + gameBean.version);
        downloader = new BundleDownloader(gameBean, handler, new PrepareCallback(this));
        downloader.start();
    }

    private void launchGame() {
        // Guards both callers, PrepareCallback and the exit dialog's cancel button, against
        // launching before preparation has succeeded.
        if (!ready) {
            return;
        }
        // Type 1 goes to a server activity, GameServerActivity for orientation 0 and the portrait
        // one otherwise; every other type runs the extracted game from gameDir.
        if (gameBean.type == 1) {
            Intent intent = new Intent(this,
                    gameBean.orientation == 0 ? GameServerActivity.class : PortraitGameServerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("version", gameBean.version);
            intent.putExtra("rid", gameBean.id);
            intent.putExtra("PARAM_BEAN", gameBean.toBundle());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CocosGameActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("game_dir", gameDir);
            intent.putExtra("source", AppInfo2.INSTALL_SOURCE);
            intent.putExtra("vip", UserManager.getInstance().isVip() ? 1 : 0);
            intent.putExtra("rid", gameBean.id);
            startActivity(intent);
        }
        // The play is stored with the current time; insertOrReplace overwrites a stored row with
        // the same key instead of failing.
        Game game = Game.fromCommonBean(gameBean);
        game.time = System.currentTimeMillis();
        DbManager.getInstance().getDaoSession().getGameDao().insertOrReplace(game);
        EventBus.getDefault().post(new GameEvents.PlayGameEvent(game));
        // Finishing removes this screen, so returning from the game does not land here.
        finish();
    }

    /**
     * Returns true when the extracted files already match .cfg.dat or extraction succeeds. Each
     * non-blank line is name:size; for example, main.js:1024 passes only if gameDir/main.js exists
     * and is 1024 bytes. A missing config, a read error, any failing line, or a config with no
     * passing line leads to a full unzip of zipPath into gameDir.
     */
    private boolean prepareGame() {
        // The text update is posted to the UI thread because this method runs on whatever thread
        // the downloader's callback uses.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressText != null) {
                    progressText.setText("正在解压游戏资源");
                }
            }
        });
        boolean suc = true;
        File cfgFile = new File(PathUtils.join(gameDir, ".cfg.dat"));
        if (cfgFile.exists()) {
            InputStreamReader in = null;
            BufferedReader reader = null;
            try {
                in = new InputStreamReader(new FileInputStream(cfgFile));
                reader = new BufferedReader(in);
                String line = "";
                boolean isEmpty = true;
                String[] fileinfo;
                while (line != null) {
                    line = reader.readLine();
                    // Blank lines are skipped; when readLine returns null, continue goes to the
                    // loop test, which then ends the loop.
                    if (line == null || StringUtils.isEmpty(line.trim())) {
                        continue;
                    }
                    fileinfo = line.trim().split(":");
                    if (fileinfo != null && fileinfo.length == 2) {
                        String fileName = fileinfo[0];
                        try {
                            long fileSize = Long.parseLong(fileinfo[1]);
                            String filePath = PathUtils.join(gameDir, fileName);
                            if (FileUtils.exists(filePath)
                                    && fileSize == FileUtils.getFileSize(filePath)) {
                                isEmpty = false;
                                continue;
                            }
                        } catch (Exception e) {
                            Logger.e("devlog", e);
                        }
                    }
                    // any malformed, missing or size-mismatched entry invalidates the extracted game
                    suc = false;
                    Logger.d(TAG, "set suc false 165");
                    break;
                }
                reader.close();
                in.close();
                Logger.d(TAG, "set suc !isEmpty :" + !isEmpty);
                // isEmpty stays true when no line passed, so a config with only blank lines also
                // forces extraction.
                if (!suc || isEmpty) {
                    suc = false;
                }

            } catch (Exception e) {
                suc = false;
            } finally {
                if (reader != null) {
                    IoUtils.closeQuietly(reader);
                }
                if (in != null) {
                    IoUtils.closeQuietly(in);
                }
            }

        } else {
            suc = false;
        }
        if (suc) {
            Logger.d(TAG, "old game is OK!!!");

        } else {
            try {
                Logger.d(TAG, "unzip game!!!");

                // Unpacks into the existing directory; a failure returns false, which makes
                // PrepareCallback show the retry dialog.
                ZipUtils.unzip(gameBean.zipPath, gameDir);
            } catch (Exception e1) {
                Logger.e(TAG, e1);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of back is consumed, and it opens the exit dialog; other keys and the
        // key-up go to default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                showExitDialog();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean exitDialogShown = false;

    protected void showExitDialog() {
        // Set before showing the dialog, so preparation that finishes meanwhile sets ready but
        // does not launch behind the dialog.
        exitDialogShown = true;
        DialogBuilder.create(this, R.id.common_dialog)
                .show("提示", "确定要退出吗？", new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }), new DialogButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel resumes loading: if preparation finished while the dialog was up,
                        // the game starts now.
                        exitDialogShown = false;
                        if (ready) {
                            launchGame();
                        }
                    }
                }));
    }

    /**
     * Type 1 uses the study-game storage areas and every other type the general game ones;
     * downloadGame uses both getters to build its paths.
     */
    public int getZipType() {
        return gameBean.type == 1 ? StoragePaths.DIR_STUDY_GAME_ZIP : StoragePaths.DIR_GAME_ZIP;
    }

    public int getDirType() {
        return gameBean.type == 1 ? StoragePaths.DIR_STUDY_GAME : StoragePaths.DIR_GAME;
    }

    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cocos_game);
        progressText = findViewById(R.id.tv_dload_process);
        Intent intent = getIntent();
        if (intent != null) {
            // Every later step reads this bean, including the download paths and the launch
            // extras.
            gameBean = CommonBean.fromBundle(intent.getExtras());
            UmengShareHelper.logEventWithValue("GameClick", gameBean.name);
            UmengShareHelper.logEventWithValue("play_src", "课件");
            int grade = 0;
            if (!TextUtils.isEmpty(gameBean.grade)) {
                try {
                    // A non-numeric grade such as "abc" leaves grade at 0, while "3" gives 3.
                    grade = Integer.valueOf(gameBean.grade);
                } catch (Exception ignored) {
                }
            }
            Analytics.logClick(gameBean.id, grade, gameBean.subject, gameBean.courseName, gameBean.courseType);
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        (new CountDownTimer(new CountDownTimer.TimerListener() {
            @Override
            public void onTick(CountDownTimer countDownTimer) {
                int i = countDownTimer.getTickCount();
                if (i == 1) {
                    downloadGame();
                } else if (i > 10) {
                    countDownTimer.cancel();
                }

            }
        })).start(100);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page tracking uses TAG as the page name and is paired with the calls in onResume.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    /**
     * Retry deletes each non-empty path given and then calls downloadGame, which builds a new
     * downloader; cancel finishes the activity. Called with no paths, retry only downloads again.
     */
    public void showRetryDialog(String message, final String... paths) {
        DialogBuilder.create(this, R.id.common_dialog)
                .show("提示", message, new DialogButton("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (paths != null) {
                            for (int i = 0; i < paths.length; i++) {
                                if (!StringUtils.isEmpty(paths[i])) {
                                    FileUtils.delete(paths[i]);
                                }
                            }
                        }


                        downloadGame();
                    }
                }), new DialogButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }));
    }

}
