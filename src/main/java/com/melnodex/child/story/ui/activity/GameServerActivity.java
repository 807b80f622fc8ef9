/*
 * Runs an HTML game in a full-screen WebView loaded from a loopback URL and registers the activity
 * itself as the page's "android" object. Through it the game can ask about purchases and the
 * device, read and write files under its game folder, fetch and unzip resource bundles, record
 * audio, have spoken text scored, show a banner and save or share images. Answers go back by
 * loading javascript: URLs that call a window callback only if the page defines it. gameId and
 * gameVersion, read from the intent, name every folder and URL as id_vversion. EventBus purchase
 * and login events update commonBean and tell the page.
 */
package com.melnodex.child.story.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.io.PathUtils;
import com.melnodex.base.io.ZipUtils;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.child.games.babysong.model.BaseListModel2;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameDownload;
import com.melnodex.child.games.babysong.ui.setting.LockActivity;
import com.melnodex.child.games.babysong.utils.Constants;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.games.babysong.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StoragePaths;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.download.BundleDownloader;
import com.melnodex.child.story.download.DownloadError;
import com.melnodex.child.story.download.DownloadEvent;
import com.melnodex.child.story.download.DownloadInfo;
import com.melnodex.child.story.gson.BuyListBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.gson.StudyBean;
import com.melnodex.child.story.httpServer.LocalHttpServer;
import com.melnodex.child.story.messagemgr.events.LoginEvents;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.thirdparty.cocos.CommonInteraction;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.controller.ItemActionController;
import com.melnodex.child.story.ui.util.PermissionRequester;
import com.melnodex.child.story.ui.view.ad.GameBannerView;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.util.WavClipper;
import com.melnodex.child.story.util.WavWriter;
import com.melnodex.core.utils.CountDownTimer;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.ui.widget.duodialog.DuoDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tencent.cloud.soe.TAIOralController;
import com.tencent.cloud.soe.audio.data.TAIDataSource;
import com.tencent.cloud.soe.entity.ClientException;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.entity.ServerException;
import com.tencent.cloud.soe.entity.TAIConfig;
import com.tencent.cloud.soe.listener.OralEvaluationStateListener;
import com.tencent.cloud.soe.listener.TAIListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.core.R;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxReflectionHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import callback.Callback2;

public class GameServerActivity extends Activity {
    /**
     * Created in startHttpServer. It stays null when its constructor throws, and stopHttpServer
     * then does nothing.
     */
    private LocalHttpServer httpServer;             //声明一个本地HTTP服务器的引用
    private GameBannerView bannerView;
    /**
     * Holds the current bundle download. startBundleDownload cancels it before starting another,
     * so one bundle downloads at a time.
     */
    private BundleDownloader bundleDownloadTask;    //声明一个包下载的对象

    /**
     * Parent of the banner; showADBanner clears it and adds the banner on first show.
     */
    private FrameLayout adContainer;                 //声明一个FrameLayout的布局容器对象

    //Intent参数
    public static final String PARAM_BEAN = "PARAM_BEAN";

    /**
     * Built from the PARAM_BEAN bundle in readIntentExtras. Its payStatus drives isOwn and is set
     * to 0 by the purchase handlers, and its rid is matched in onUserLogin.
     */
    private CommonBean commonBean;                  //定义一个CommonBean数据对象
    /**
     * Read from the "rid" and "version" extras, and 0 when an extra is missing. Together they form
     * the folder key id_vversion: 12 and 3 give "12_v3", which every path and URL helper uses.
     */
    private int gameId, gameVersion;                //定义游戏的ID跟游戏的版本号
    /**
     * Created on the first onResume to post the parent-lock check; onPause drops its pending
     * posts.
     */
    private Handler lockHandler;                    //定义一个handler，用来延时检查家长锁
    private final String logTag = "GameServerActivity";
    /**
     * SharedPreferences file behind the page's storage bridge methods; keys inside it are prefixed
     * with gameId.
     */
    private final String localStorageName = "game__local_storage";
    private final String assetsDirName = "assets";
    private final String bundleDirName = "bundle";
    @NonNull
    private List<Integer> buyList = new ArrayList<>();      //定义了一个list集合存放已购买好的元素
    private boolean resumeFlag = false;
    /**
     * Assigned in initWebView; most callbacks check it for null before loading a script URL.
     */
    WebView webView;            //声明一个WebView的引用

    /**
     * Must run before readIntentExtras, because loadGameUrl calls loadUrl on webView and would
     * throw on a null reference if the order were swapped.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "addJavascriptInterface"})protected void initWebView() {
        webView = (WebView) findViewById(R.id.webView);                         //通过id获取WebView
        webView.setVisibility(View.VISIBLE);                                    //设置了可见性
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                try {
                    // Returns a 1x1 bitmap as the poster for video elements; if creating it fails,
                    // the superclass default poster is used.
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                }
                return super.getDefaultVideoPoster();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug("GameServerActivity", "onPageFinished: " + url);
                // When the game entry page index.html finishes loading, earlier history is dropped
                // so the entry page becomes the oldest entry.
                if (!TextUtils.isEmpty(url) && url.endsWith("/index.html")) {
                    webView.clearHistory();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // getErrorCode and getDescription exist only from API 23, so older devices log
                // nothing here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    UmengShareHelper.logEventWithValue("onReceivedError", error.getErrorCode() + " " + error.getDescription());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Same API 23 check; the response's toString is logged as the event value.
                    UmengShareHelper.logEventWithValue("onReceivedHttpError", errorResponse.toString());
                }
            }
        });
        WebSettings settings = webView.getSettings();
        // Scripts, DOM storage and databases are enabled for the game, and LOAD_DEFAULT keeps the
        // normal HTTP cache rules.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        // File URL access is turned off for the page, so local files are read and written through
        // the bridge methods below instead.
        settings.setAllowFileAccess(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSavePassword(false);
        // Lets the game start sound and video without a tap from the user.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setBuiltInZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.requestFocus();
        // Every public @JavascriptInterface method of this activity becomes callable from the page
        // as android.methodName(...).
        webView.addJavascriptInterface(this, "android");        //设置了安卓的Javascript接口
    }

    @JavascriptInterface
    public String getPkg() {
        return getPackageName();
    }

    @JavascriptInterface
    public int getVersionCode() {
        return CommonInteraction.getVersionCode();
    }

    @JavascriptInterface
    public String getBuyList() {
        return buyList.toString();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display cutout modes exist from API 28; SHORT_EDGES lets the full-screen game draw into
        // the cutout area.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
        // Keeps the screen on while the game is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUi();
        setContentView(com.melnodex.games.earlyedu.R.layout.activity_game_server);
        adContainer = findViewById(com.melnodex.games.earlyedu.R.id.v_ad_container);        //把id获取给这个布局容器


        // gameId and gameVersion are read here and again in readIntentExtras with the same keys.
        Intent intent = getIntent();
        if (intent != null) {
            gameId = intent.getIntExtra("rid", 0);
            gameVersion = intent.getIntExtra("version", 0);
        }
        // Order matters here: the server object first, then the WebView, then readIntentExtras,
        // which loads the game URL into that WebView.
        startHttpServer();
        initWebView();
        readIntentExtras(getIntent());
        // Registered after webView exists, because the subscribers load scripts into it; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // Runs last and fills buyList asynchronously, so getBuyList can return "[]" until an
        // answer arrives.
        loadBuyList();
    }

    /***
     * 用来加载已经购买的列表
     */
    private void loadBuyList() {
        // Without a signed-in user no request is made and buyList stays empty.
        if (UserManager.getInstance().getCurrentUser() == null) {
            return;
        }
        NetworkRequest request = ApiUrls.getBuyList(0, 50, "27");
        // The cached answer and the remote answer both go through updateBuyList. Errors are
        // ignored and buyList keeps what it already has.
        NetworkManager2.getInstance().request(request, new NetworkCallbacks.CacheCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject data) {
                updateBuyList(data);
            }
        }, true, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject data) {
                updateBuyList(data);
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. The page receives a popstate event and decides
        // what to do, and the activity is not finished by this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                webView.loadUrl("javascript:window.dispatchEvent(new Event(\"popstate\")) ");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /****
     * 读取意图的额外数据
     */
    private void readIntentExtras(Intent intent) {
        // With a null intent the previous gameId, gameVersion and commonBean stay, and the game
        // URL is still loaded.
        if (intent != null) {
            gameId = intent.getIntExtra("rid", 0);
            gameVersion = intent.getIntExtra("version", 0);
            Bundle bundle = intent.getBundleExtra(PARAM_BEAN);
            commonBean = CommonBean.fromBundle(bundle);
        }
        // Called from onCreate and onNewIntent, so a new intent reloads the page for the new id
        // and version.
        loadGameUrl();
    }

    /**
     * 解析已购买的列表
     */
    private void updateBuyList(JSONObject data) {
        if (data == null) {
            return;
        }
        // The JSON is turned back into text and parsed with Gson into a BuyListBean.
        BuyListBean listBean = GsonHelper.getGson().fromJson(data.toString(), BuyListBean.class);
        List<BuyListBean.Data> dataList = listBean.getData();
        // A null or empty data list adds nothing.
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        for (BuyListBean.Data dataBean : dataList) {
            buyList.add(dataBean.getId());
        }
    }

    /**
     * 开启游戏的服务器
     */
    private void startHttpServer() {
        try {
            // A failure is only logged and reported to analytics; the page URL is still loaded
            // afterwards.
            httpServer = new LocalHttpServer();
            UmengShareHelper.logEvent("init_http_sever_success");
        } catch (Exception ioe) {
            Logger.info("HttpGameServer", "start::" + ioe.getMessage());
            UmengShareHelper.logEventWithValue("init_http_sever_exception", ioe.getMessage());
        }
    }

    /***
     * 停止服务器
     */
    private void stopHttpServer() {
        if (httpServer != null) {
            try {
                // Stop errors are logged and reported rather than rethrown, so the rest of
                // onDestroy still runs.
                httpServer.stop();
                UmengShareHelper.logEvent("stop_http_sever_success");
            } catch (Exception ioe) {
                Logger.info("HttpGameServer", "stop::" + ioe.getMessage());
                UmengShareHelper.logEventWithValue("stop_http_sever_exception", ioe.getMessage());
            }
        }
    }

    // 深度隐藏虚拟按键
    protected void hideSystemUi() {
        try {
            // Calls setSystemUiVisibility by reflection with six View flags looked up by name and
            // ORed together: stable layout, layout behind the navigation and status bars, hiding
            // both bars, and sticky immersive mode. Any failure is only logged. onResume calls
            // this again so the flags are set each time the activity returns.
            Cocos2dxReflectionHelper.invokeInstanceMethod(
                    getWindow().getDecorView(),
                    "setSystemUiVisibility",
                    new Class[]{int.class},
                    new Object[]{
                            (Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE")
                                    | Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION")
                                    | Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN")
                                    | Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION")
                                    | Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN")
                                    | Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY"))
                    });
        } catch (Exception e) {
            Log.e("GameServerActivity", "hideVirtualButton", e);
        }
    }

    /**
     * 加载游戏
     */
    protected void loadGameUrl() {
        String url = "http://127.0.0.1:20324/" + gameId + "_v" + gameVersion + "/index.html";
        Logger.debug("GameServerActivity", url);
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lockHandler == null) {
            lockHandler = new Handler();
            // Ten seconds in milliseconds.
            long k = 10 * 1000;
            lockHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the delay, the lock screen opens only if the lock preference is on and
                    // the app is in the foreground.
                    if (PreferencesUtils.isLock() && App.getInstance().isAppInForeground()) {
                        Intent intent = new Intent(GameServerActivity.this, LockActivity.class);
                        startActivity(intent);
                    }
                }
            }, k);
        }
        hideSystemUi();
        resumeFlag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);        //友盟统计：页面暂停
        MobclickAgent.onPageEnd("GameServerActivity");  //友盟统计：结束页面统计
        if (lockHandler != null) {
            // Removing every post cancels a lock check that has not fired yet.
            lockHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the server, destroy the WebView, pause the banner, leave EventBus
        // and stop any evaluation. StopRecord runs last; it cancels the recording timer and posts
        // the recorder release to the UI thread.
        super.onDestroy();
        stopHttpServer();

        if (webView != null) {
            webView.destroy();
        }

        if (bannerView != null) {
            bannerView.pauseBanner();
        }

        EventBus.getDefault().unregister(this);

        if (oralController != null) {
            oralController.stopOralEvaluation();
        }
        StopRecord();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Extras are read and the game URL reloaded before the superclass call. setIntent is not
        // called, so getIntent still returns the first intent.
        readIntentExtras(intent);
        super.onNewIntent(intent);
    }

    @JavascriptInterface
    public boolean isOwn() {
        // A VIP value of 1 means owned. Otherwise payStatus 0 on commonBean counts as owned, and a
        // null commonBean gives false. Example: vip 0 with payStatus 1 gives false.
        int vip = getVip();
        if (vip == 1) {
            return true;
        }
        return commonBean != null && commonBean.payStatus == 0;
    }

    @JavascriptInterface
    public String getScreenSize() {
        return CommonInteraction.getScreenSize();
    }

    @JavascriptInterface
    public String getBaseServerUrl() {
        return "http://127.0.0.1:20324/file/" + gameId + "_v" + gameVersion + "/";
    }

    @JavascriptInterface
    public String getBaseFilePath() {
        // Gives <game dir>/file/<id>_v<version>/ with a trailing separator, so callers append
        // names directly; isInsideGameDir accepts paths under it.
        return PathUtils.join(StoragePaths.getDir(StoragePaths.DIR_STUDY_GAME), "file", gameId + "_v" + gameVersion) + File.separator;
    }

    /**
     * 支付VIP后通知已购买
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayVip(MessageEvents3.PayVipEvent event) {
        // Ignored for users who are not logged in.
        if (UserManager.getInstance().isLogin()) {
            notifyBuyLesson();
        }
    }

    /***
     * 通知购买了教学
     */
    private void notifyBuyLesson() {
        // payStatus 0 makes isOwn return true from now on. The page is told through onBuyLesson if
        // it defines it.
        commonBean.payStatus = 0;
        if (webView != null) {
            webView.loadUrl("javascript:if(window.onBuyLesson){window.onBuyLesson();}");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBuyStudy(MessageEvents3.BuyStudyEvent event) {
        if (webView != null) {
            webView.loadUrl("javascript:if(window.onBuyLesson){window.onBuyLesson();}");
        }
        commonBean.payStatus = 0;

        // The ids to unlock are the event's study ids, or the current gameId when that list is
        // null or empty.
        ArrayList<Integer> ids = new ArrayList<>();
        List<StudyBean> list = event.getStudyList();
        if (list != null && list.size() > 0) {
            for (StudyBean bean : list) {
                ids.add(bean.getId());
            }
        } else {
            ids.add(gameId);
        }

        for (Integer id : ids) {
            // The game row and its download row are both loaded by the same id as a long. A
            // missing row is skipped; an existing one gets lock 0 and is written back.
            Game game = DbManager.getInstance().getDaoSession().getGameDao().load((long) id.intValue());
            if (game != null) {
                game.lock = 0;
                DbManager.getInstance().getDaoSession().getGameDao().update(game);
            }

            GameDownload downGame = DbManager.getInstance().getDaoSession().getGameDownloadDao().load((long) id.intValue());
            if (downGame != null) {
                downGame.lock = 0;
                DbManager.getInstance().getDaoSession().getGameDownloadDao().update(downGame);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgLogin(UserEvents.InfoChangedEvent event) {
        if (UserManager.getInstance().isLogin()) {
            notifyBuyLesson();
        }
    }

    /***
     * 在购买完成之后操作
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(LoginEvents.UserLoginEvent event) {
        // Each id in the event is compared with commonBean.rid. The first match marks the game
        // owned and notifies the page, then the loop stops; with no match nothing changes.
        List<Integer> userIds = event.getUserIds();
        if (CollectionUtils.isEmpty(userIds)) {
            return;
        }
        for (int userId : userIds) {
            if (userId == commonBean.rid) {
                commonBean.payStatus = 0;
                if (webView != null) {
                    webView.loadUrl("javascript:if(window.onBuyLesson){window.onBuyLesson();}");
                }
                break;
            }
        }
    }

    @JavascriptInterface
    public void BuyVip() {
        // Hands off to the VIP purchase flow and closes the game.
        CommonInteraction.BuyVip(gameId);
        finish();
    }

    @JavascriptInterface
    public void PlayVideo() {
        CommonInteraction.PlayVideo(gameId);
    }

    @JavascriptInterface
    public void BuyDirect(int lessonId) {
        // Opens the direct purchase screen for lessonId with the current bean, while the game
        // stays open underneath.
        ContainerActivity.openBuyDirect(this, commonBean, lessonId);
    }

    /**
     * 判断路径是否位于指定目录之内
     */
    private boolean isInsideDir(String baseDir, String path) {
        // A null base or path gives false.
        if (baseDir == null || path == null) {
            return false;
        }
        try {
            // Canonical paths resolve ".." parts and symbolic links before the comparison.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The base must be followed by a separator, so base /d/game accepts /d/game itself and
            // /d/game/x but rejects /d/game2/x. Any IOException while resolving gives false.
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isInsideGameDir(String path) {
        // The file bridge methods use this to keep page-supplied paths inside the study-game
        // storage directory.
        return isInsideDir(StoragePaths.getDir(StoragePaths.DIR_STUDY_GAME), path);
    }

    @JavascriptInterface
    public boolean saveBase64ToImage(String fullFileName, String base64Data) {
        // A path outside the game directory returns false without writing anything.
        if (!isInsideGameDir(fullFileName)) {
            return false;
        }
        File file = new File(fullFileName);
        // Missing parent folders are created first.
        if (!file.getParentFile().exists() || !file.getParentFile().isDirectory()) {
            file.getParentFile().mkdirs();
        }
        // The decoded bytes are written as they are; nothing checks that they form an image.
        byte[] bitmapArray = Base64.decode(base64Data, Base64.DEFAULT);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(fullFileName);
            fout.write(bitmapArray);
            fout.close();
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                fout.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * 保存文件
     */
    @JavascriptInterface
    public boolean saveFile(String path, String content) {
        if (!isInsideGameDir(path)) {
            return false;
        }
        // An existing file is deleted first, so the new content replaces it completely.
        if (FileUtils.exists(new File(path).getPath())) {
            FileUtils.delete(path);
        }
        File file = new File(path);
        if (!file.getParentFile().exists() || !file.getParentFile().isDirectory()) {
            file.getParentFile().mkdirs();
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // The string is encoded with the platform default charset, which is UTF-8 on
                // Android.
                fos.write(content.getBytes());
            } finally {
                fos.close();
            }
        } catch (IOException e) {

            // On any IOException the partial file is removed and false returned.
            FileUtils.delete(path);
            return false;
        }
        return true;
    }

    @JavascriptInterface
    public boolean isFileExist(String path, boolean isFile) {
        if (!isInsideGameDir(path)) {
            return false;
        }
        File file = new File(path);
        // isFile true asks for a regular file, and false for anything else such as a directory.
        // Example: an existing folder gives true with isFile false and false with isFile true.
        return file.exists() && file.isFile() == isFile;
    }

    @JavascriptInterface
    public boolean removeFile(String path, boolean isFile) {
        if (!isInsideGameDir(path)) {
            return false;
        }
        try {
            File file = new File(path);
            // A missing path, or one of the other kind, counts as already removed and returns
            // true. The delete result is ignored, and File.delete removes a directory only when it
            // is empty.
            if (!file.exists() || file.isFile() != isFile) {
                return true;
            }
            file.delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public void UmengEvent(String event) {
        CommonInteraction.UmengEvent(event);
    }

    /**
     * 下载资源包
     */
    @SuppressLint("LongLogTag")
    @JavascriptInterface
    public void downloadBundle(String url, String name) {
        Logger.info("downloadBundle filePath", url + "  name " + name);
        // The download starts on the timer's first tick rather than here, so this bridge call
        // returns at once. Once the tick count passes 10 the timer cancels itself.
        new CountDownTimer(new CountDownTimer.TimerListener() {
            @Override
            public void onTick(CountDownTimer timer) {
                int t = timer.getTickCount();
                if (t == 1) {
                    startBundleDownload(url, name);
                } else if (t > 10) {
                    timer.cancel();
                }
            }
        }).start(100);
    }

    /**
     * 递归删除本地文件
     */
    private boolean deleteRecursively(File f) {
        // Children are deleted before their directory, because File.delete fails on a non-empty
        // directory. The first failure stops the walk and returns false, leaving the rest in
        // place.
        if (f.isDirectory()) {
            String files[] = f.list();
            for (int i = 0; i < files.length; i++) {
                if (!deleteRecursively(new File(f, files[i]))) {
                    return false;
                }
            }
        }
        return f.delete();
    }

    /**
     * 删除资源包
     */
    @JavascriptInterface
    public void removeBundle(String name) {
        // Builds <game dir>/<id>_v<version>/assets/<name>, under the same base that getBundleDir
        // returns.
        String bundlePath = PathUtils.join(
                StoragePaths.getDir(StoragePaths.DIR_STUDY_GAME), gameId + "_v" + gameVersion,
                assetsDirName, name);
        // Names that resolve outside the assets folder, such as "../x", are rejected and nothing
        // is deleted.
        if (!isInsideDir(getBundleDir(), bundlePath)) {
            return;
        }
        File oldFile = new File(bundlePath);
        // Only a directory is removed; a plain file with that name is left alone.
        if (oldFile.exists() && oldFile.isDirectory()) {
            deleteRecursively(oldFile);
        }
    }

    @JavascriptInterface
    public boolean isBundleDownloaded(String name) {
        String bundlePath = PathUtils.join(
                StoragePaths.getDir(StoragePaths.DIR_STUDY_GAME), gameId + "_v" + gameVersion,
                assetsDirName, name);

        File bundleFile = new File(bundlePath);
        // A bundle counts as downloaded when a folder with its name exists under assets. Example:
        // name "level2" for 12_v3 checks .../12_v3/assets/level2.
        return bundleFile.exists() && bundleFile.isDirectory();
    }

    /***
     *  是否在全面屏上使用
     */
    @JavascriptInterface
    public boolean isFullScreenDevice() {
        return CommonInteraction.isFullScreenDevice();
    }

    /***
     * 是否为pad
     */
    @JavascriptInterface
    public boolean isPad() {
        return CommonInteraction.isPad();
    }

    @JavascriptInterface
    public String readFile(String path) {
        // Outside the game directory the page gets null.
        if (!isInsideGameDir(path)) {
            return null;
        }
        return FileUtils.readFile(path);
    }

    @JavascriptInterface
    public void mkdir(String fullDirName) {
        if (!isInsideGameDir(fullDirName)) {
            return;
        }
        File file = new File(fullDirName);
        // mkdirs runs when nothing exists at the path or a regular file sits there; an existing
        // directory is left as it is.
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
        }
    }

    @JavascriptInterface
    public String getLocalStorageItem(String key) {
        // Keys are gameId joined to the page key as text, so gameId 12 and key "score" read
        // "12score". A missing key returns an empty string.
        return App.getInstance().getSharedPreferences(localStorageName, Context.MODE_MULTI_PROCESS)
                .getString(gameId + key, "");
    }

    @JavascriptInterface
    public void setLocalStorageItem(String key, String value) {
        // apply writes to disk in the background, but the new value is visible in memory to this
        // process at once.
        App.getInstance().getSharedPreferences(localStorageName, Context.MODE_MULTI_PROCESS)
                .edit()
                .putString(gameId + key, value)
                .apply();
    }

    @JavascriptInterface
    public void removeLocalStorageItem(String key) {
        App.getInstance().getSharedPreferences(localStorageName, Context.MODE_MULTI_PROCESS)
                .edit()
                .remove(gameId + key)
                .apply();
    }
    //---------------------------------------------------------------------------
    private String getBundleDir() {

        // Unzip target for downloaded bundles, and the boundary that removeBundle checks against.
        return PathUtils.join(
                StoragePaths.getDir(StoragePaths.DIR_STUDY_GAME), gameId + "_v" + gameVersion,
                assetsDirName);

    }

    /**
     * 资源包的下载目录
     */
    private String getBundleDownloadDir() {
        // Zips are kept apart from the unpacked files, in <zip dir>/bundle/<id>_v<version>.
        return PathUtils.join(
                StoragePaths.getDir(StoragePaths.DIR_STUDY_GAME_ZIP), bundleDirName, gameId + "_v" + gameVersion);
    }

    /**
     * Turns BundleDownloader messages into page callbacks. It holds the activity weakly, so a
     * pending message does not keep a closed activity in memory; a cleared reference or a null
     * info drops the message.
     */
    private static class DownloadProgressHandler extends Handler {
        private WeakReference<GameServerActivity> activityRef;

        public DownloadProgressHandler(GameServerActivity activity) {
            activityRef = new WeakReference<GameServerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what carries a DownloadEvent ordinal, msg.arg1 a DownloadError ordinal for
            // errors, and msg.obj the DownloadInfo.
            final DownloadInfo info = (DownloadInfo) msg.obj;
            final GameServerActivity activity = activityRef.get();
            if (info == null || activity == null) {
                return;
            }

            final DownloadEvent event = DownloadEvent.values()[msg.what];
            switch (event) {
                //下载中
                case PROGRESS_REPORT:
                    // Example: bundle "level2" at 40 percent calls
                    // loadBundleProgressCallback('level2',40).
                    String url1 = String.format("javascript:if(window.loadBundleProgressCallback) {window.loadBundleProgressCallback('%s',%d);}",
                            info.getName(), info.getProgress());
                    activity.webView.loadUrl(url1);
                    break;
                case ERROR:
                    try {
                        // Every error kind falls into the default branch and sends the error's
                        // ordinal, as in ('level2',1). An out-of-range arg1 throws inside the try
                        // and nothing is sent.
                        final DownloadError error = DownloadError.values()[msg.arg1];
                        switch (error) {
                            //下载错误
                            case NOT_ENOUGH_SPACE:
                            case NETWORK_UNAVAILABLE:
                            default:
                                Logger.debug("devuser", "未知错误");
                                String url2 = String.format("javascript:if(window.loadBundleFailCallback) {window.loadBundleFailCallback('%s',%d);}", info.getName(), error.ordinal());
                                activity.webView.loadUrl(url2);
                                break;
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * constructor binds it to the main looper and handleMessage can use webView.
     */
    private Handler downloadHandler = new DownloadProgressHandler(this);

    /***
     * 下载包
     */
    @SuppressLint("LongLogTag")
    private void startBundleDownload(String url, String name) {
        // The bean carries the url, the bundle name and, set below, the zip path for the
        // downloader.
        final CommonBean downBean = new CommonBean();
        downBean.setUrl(url);
        downBean.name = name;

        // 创建下载目录
        String bundleDownloadDir = getBundleDownloadDir();
        File bundleDownloadDirFile = new File(bundleDownloadDir);
        // Creates the zip folder when it is missing or a plain file blocks it.
        if (!bundleDownloadDirFile.exists() || bundleDownloadDirFile.isFile()) {
            bundleDownloadDirFile.mkdirs();
        }

        // Example: name "level2" for 12_v3 gives <zip dir>/bundle/12_v3/level2.zip. A name that
        // escapes this folder stops the call before any download starts, and the page gets no
        // callback.
        String filePath = bundleDownloadDir + File.separator + name + ".zip";
        if (!isInsideDir(bundleDownloadDir, filePath)) {
            return;
        }
        Logger.info("downloadBundle filePath", filePath);
        downBean.downloadPath = filePath;

        // 下载
        if (bundleDownloadTask != null) {
            bundleDownloadTask.cancel();
        }
        // On success the page first gets progress 100. The zip is then unpacked into getBundleDir
        // on the thread that delivers this callback, and loadBundleSuccessCallback follows. Script
        // calls are posted with runOnUiThread because WebView must be used on the UI thread.
        bundleDownloadTask = new BundleDownloader(downBean, downloadHandler, new Callback2<DownloadInfo>() {
            @Override
            public DownloadInfo onResult(DownloadInfo task, Object extra) {
                Logger.info("download game", "success");
                try {
                    Logger.debug("GameServerActivity", "unzip game!!!");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                String url = String.format("javascript:if(window.loadBundleProgressCallback) {window.loadBundleProgressCallback('%s',%d);}", task.getName(), 100);
                                webView.loadUrl(url);
                            }
                        }
                    });
                    Logger.debug("download unzip ", task.getFilePath() + "  to " + getBundleDir());
                    // An unzip failure is only logged, so the page has seen 100 percent but gets
                    // no success callback. The zip file is kept in both cases.
                    ZipUtils.unzip(task.getFilePath(), getBundleDir());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                String url = String.format("javascript:if(window.loadBundleSuccessCallback) {window.loadBundleSuccessCallback('%s');}", task.getName());
                                webView.loadUrl(url);
                            }
                        }
                    });

                } catch (Exception e) {
                    Logger.error(logTag, e);
                }
                return null;
            }
        });
        bundleDownloadTask.start();
    }

    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;            // 音频源（麦克风）
    /**
     * 44100 samples per second, mono and 16-bit make 88200 bytes of PCM per second; the WAV header
     * written later uses the same three values.
     */
    private static final int SAMPLE_RATE = 44100;                                       // 采样率（Hz）
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;            // 单声道
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;           // 编码格式
    /**
     * Set from getMinBufferSize and used both as the AudioRecord buffer size and as the chunk size
     * for each read.
     */
    private int minBufferSize = 0;                    // 最小缓冲区大小
    /**
     * Set by the recording thread and cleared by stopAudioRecording on the UI thread; volatile so
     * the loop sees the change.
     */
    private volatile boolean isRecording = false;                  // 是否正在录制
    private AudioRecord audioRecord;               // 音频录制器
    /**
     * Auto-stop task posted on the decor view; removed before a new recording, on failure and in
     * StopRecord.
     */
    private Runnable stopRecordRunnable = null;        //用来管理停止录制
    /**
     * Non-null while a recording still has to be reported. StopRecord sends the finish callback
     * only then, and stopAudioRecording clears it.
     */
    private String recordUrl = null;        //录音文件的访问地址
    private long recordStartTime = 0;               //定义录制开始的时间


    /***
     * 录制音频
     */
    @SuppressLint("LongLogTag")
    @JavascriptInterface
    public void RecordAudio(float maxDuration) {
        // maxDuration is in seconds; zero or a negative value is ignored without any callback.
        if (maxDuration <= 0) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            startAudioRecording(maxDuration);
            return;
        }

        // If the permission is refused, nothing is sent to the page.
        PermissionRequester.request(this, new String[]{Manifest.permission.RECORD_AUDIO},
                new PermissionRequester.Callback() {
                    @Override
                    public void onResult(boolean hasPermission, int finishReason) {
                        if (hasPermission) {
                            startAudioRecording(maxDuration);
                        }
                    }
                });
    }

    final void startAudioRecording(float maxDuration) {
        try {
            // A pending auto-stop from an earlier recording is cancelled and that recorder
            // released before the new one starts.
            if (stopRecordRunnable != null) {
                getWindow().getDecorView().removeCallbacks(stopRecordRunnable);
            }
            stopAudioRecording();
            // 生成唯一文件名
            String uuid = UUID.randomUUID().toString();
            String fileName = uuid + ".pcm";
            String fullPathPCM = getBaseFilePath() + "file/" + fileName;
            String fullWAVPath = getBaseFilePath() + "file/" + uuid + ".wav";
            recordUrl = getBaseServerUrl() + "file/" + uuid + ".wav";
            // 创建目录和文件
            File dir = new File(getBaseFilePath() + "file/");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 创建文件目录（如果不存在）
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 获取最小缓冲区大小
            minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);

            // 初始化 AudioRecord
            audioRecord = new AudioRecord(
                    AUDIO_SOURCE,
                    SAMPLE_RATE,
                    CHANNEL_CONFIG,
                    AUDIO_FORMAT,
                    minBufferSize
            );

            // 开始录制
            audioRecord.startRecording();
            recordStartTime = System.currentTimeMillis();

            // 启动后台线程录制和转换
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        recordAndConvert(fullPathPCM, fullWAVPath);
                    } catch (Exception e) {
                        // A failure on the recording thread releases the recorder, cancels the
                        // auto-stop and tells the page.
                        stopAudioRecording();
                        if (stopRecordRunnable != null) {
                            getWindow().getDecorView().removeCallbacks(stopRecordRunnable);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null) {
                                    String url = "javascript:if(window.onAudioRecordFailedCallback){window.onAudioRecordFailedCallback();}";
                                    webView.loadUrl(url);
                                }
                            }
                        });
                    }
                }
            }).start();

            // 回调通知开始录制
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        String url = "javascript:if(window.onAudioRecordStartCallback){window.onAudioRecordStartCallback();}";
                        webView.loadUrl(url);
                    }
                }
            });

            // When the timer fires, the elapsed time is sent in seconds formatted with %f: a start
            // at 1000 ms and an end at 3500 ms give '2.500000'. The recorder is released right
            // after, which ends the loop and lets the thread write the WAV.
            stopRecordRunnable = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                long recordEndTime = System.currentTimeMillis();
                                float duration = (recordEndTime - recordStartTime) / 1000.0f;
                                String url = String.format("javascript:if(window.onAudioRecordFinishCallback){window.onAudioRecordFinishCallback('%s','%f');}", recordUrl, duration);
                                webView.loadUrl(url);
                            }
                            stopAudioRecording();
                        }
                    });
                }
            };
            // 设置定时器停止录制
            getWindow().getDecorView().postDelayed(stopRecordRunnable, (long) (maxDuration * 1000));

        } catch (Exception e) {
            // A setup error releases whatever was created, cancels the timer and reports failure
            // to the page.
            stopAudioRecording();
            if (stopRecordRunnable != null) {
                getWindow().getDecorView().removeCallbacks(stopRecordRunnable);
            }
            // 回调通知录制失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        String url = "javascript:if(window.onAudioRecordFailedCallback){window.onAudioRecordFailedCallback();}";
                        webView.loadUrl(url);
                    }
                }
            });
        }
    }

    private void stopAudioRecording() {
        // Releasing sets isRecording false, which ends the loop in recordAndConvert. recordUrl is
        // cleared even without a recorder, so a later StopRecord reports nothing.
        if (null != audioRecord) {
            audioRecord.stop();
            audioRecord.release();
            isRecording = false;
            audioRecord = null;
        }
        recordUrl = null;
    }

    @SuppressLint("LongLogTag")
    private void recordAndConvert(String pcmPath, String wavPath) throws Exception {
        // 创建缓冲区
        byte[] buffer = new byte[minBufferSize];
        // A local copy is kept because the audioRecord field can be set to null from the UI thread
        // while this loop runs.
        final AudioRecord record = audioRecord;
        isRecording = true;

        // 打开文件输出流
        File pcmFile = new File(pcmPath);
        // A leftover file with the same name is removed before writing.
        if (pcmFile.exists()) {
            pcmFile.delete();
        }
        FileOutputStream fos = new FileOutputStream(pcmFile);
        try {
            // 录制循环
            while (isRecording && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                // Each read blocks until data arrives; zero and negative results, which are error
                // codes, write nothing.
                int readSize = record.read(buffer, 0, minBufferSize);
                if (readSize > 0) {
                    fos.write(buffer, 0, readSize);
                }
            }
        } finally {
            // 关闭文件流
            fos.close();
        }

        // The header uses the same 44100 Hz, one channel and 16 bits as the capture, and the raw
        // file is deleted after conversion. A conversion error propagates to the thread, which
        // reports failure.
        WavWriter wavWriter = new WavWriter(SAMPLE_RATE, 1, 16);
        wavWriter.convertPcmToWav(pcmPath, wavPath);
        pcmFile.delete();
    }

    // =======================ASR=========================
    private static final int TAI_APP_ID = 0;        //腾讯云口语评测的应用ID
    private TAIOralController oralController;
    /**
     * secretId, secretKey and secretToken are filled from the token response in
     * onOralTokenReceived and reused until tokenExpireTime, in Unix seconds, has passed.
     */
    private String secretId = "";
    private String secretKey = "";
    private String secretToken = "";
    private int tokenExpireTime = 0;
    /**
     * Set anew for each evaluation. The listeners read it when naming the poetry WAV and clip, so
     * they use the id of the latest evaluation.
     */
    String recordId;

    @JavascriptInterface
    public boolean AdEnable() {
        return CommonInteraction.AdEnable();
    }

    /***
     * 用来判断是否加载广告
     */
    @JavascriptInterface
    public void showADBanner(boolean show, float x, float y) {
        // The page gives x and y as fractions of the screen: on a 1080 x 1920 screen, x 0.5 and y
        // 0.9 give margins 540 and 1728. The banner is created once at 360 x 54 dp, and later
        // calls only show it again. When showing is not allowed, an existing banner is hidden.
        if (CommonInteraction.showADBanner(show)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerView == null) {
                        bannerView = new GameBannerView(GameServerActivity.this);
                        adContainer.removeAllViews();
                        adContainer.addView(bannerView);
                        // The params are read after addView, which gives the child default layout
                        // params; if none are present, the default placement stays.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
                        if (params != null) {
                            DisplayMetrics dm = new DisplayMetrics();
                            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                            wm.getDefaultDisplay().getMetrics(dm);
                            params.leftMargin = (int) (dm.widthPixels * x);
                            params.topMargin = (int) (dm.heightPixels * y);
                            params.width = DensityUtil.dip2px(App.getInstance(), 360);
                            params.height = DensityUtil.dip2px(App.getInstance(), 54);
                        }
                    }
                    bannerView.showBanner();
                }
            });
        } else if (bannerView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerView.hideBanner();
                }
            });
        }
    }

    @JavascriptInterface
    public void UmengEvent(String event, String label) {
        CommonInteraction.UmengEvent(event, label);
    }

    /**
     * 有录音权限时直接执行语音评测，没有的话先请求权限
     */
    @JavascriptInterface
    public void OralEvaluationHanzi(String text) {
        String content = text;
        // Null or empty text is ignored with no callback.
        if (content == null || content.length() == 0) {
            return;
        }

        // true selects hanzi mode: eval_mode 0, a fixed 5-second auto-stop and no saved audio.
        boolean isHanzi = true;
        UmengShareHelper.logEventWithValue("study_evaluate_click", "click");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startEvaluation(content, isHanzi);
            return;
        }

        // If the permission is refused, nothing is sent to the page.
        PermissionRequester.request(this, new String[]{Manifest.permission.RECORD_AUDIO},
                new PermissionRequester.Callback() {
                    @Override
                    public void onResult(boolean hasPermission, int finishReason) {
                        if (hasPermission) {
                            startEvaluation(content, isHanzi);
                        }
                    }
                });
    }

    @JavascriptInterface
    public void OralEvaluationPoetry(String text) {
        String content = text;
        if (content == null || content.length() == 0) {
            return;
        }
        UmengShareHelper.logEventWithValue("study_evaluate_click_poetry", "click");

        // false selects poetry mode: eval_mode 1, and the audio is saved, converted to WAV and
        // clipped when the score is high enough.
        boolean isHanzi = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startEvaluation(content, isHanzi);
            return;
        }

        PermissionRequester.request(this, new String[]{Manifest.permission.RECORD_AUDIO},
                new PermissionRequester.Callback() {
                    @Override
                    public void onResult(boolean hasPermission, int finishReason) {
                        if (hasPermission) {
                            startEvaluation(content, isHanzi);
                        }
                    }
                });

    }

    /**
     * 如果有token，必须查看token是否失效，如果没有token，向服务器申请，然后再去执行语音评测
     */

    final void startEvaluation(String content, boolean isHanzi) {
        // A stored token that has not expired is reused; otherwise one is fetched first, and the
        // evaluation starts from its callback.
        if (hasValidOralToken()) {
            startOralEvaluation(content, isHanzi);
        } else {
            requestOralToken(content, isHanzi);
        }
    }

    /***
     * 向服务器请求评测用的token
     */
    private void requestOralToken(String content, boolean isHanzi) {
        NetworkRequest request = ApiUrls.postSmartOral();
        // No cache callback is given, so each call goes to the server. A network error shows a
        // toast only, and the page gets no failure callback.
        NetworkManager2.getInstance().request(request, null, false, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject data) {
                onOralTokenReceived(data, content, isHanzi);
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError data) {
                ToastUtils.showShortToast("请检查网络状态");
            }
        }, true, true);
    }

    /***
     * 用来查看token是否不为空，然后有没有过期，返回boolean类型
     */
    private boolean hasValidOralToken() {
        // The expiry is compared in seconds: with expire 5000, a current time of 4999 s counts as
        // valid and 5000 s does not.
        return !TextUtils.isEmpty(secretId)
                && !TextUtils.isEmpty(secretKey)
                && !TextUtils.isEmpty(secretToken)
                && tokenExpireTime > System.currentTimeMillis() / 1000;
    }

    /***
     * 用来处理获取到token的回调
     */
    private void onOralTokenReceived(JSONObject data, String content, boolean isHanzi) {
        // A null response stops here silently.
        if (null == data) return;
        secretId = JsonUtils2.getString(data, "secretid", "");
        secretKey = JsonUtils2.getString(data, "secretkey", "");
        secretToken = JsonUtils2.getString(data, "token", "");
        // Missing fields default to empty strings and 0, and the evaluation starts anyway.
        tokenExpireTime = JsonUtils2.getInt(data, "expire", 0);
        startOralEvaluation(content, isHanzi);
    }

    final void startOralEvaluation(final String content, boolean isHanzi) {
        // 网络检测
        if (!NetworkStateUtil.isNetworkAvailable()) {
            ToastUtils.showShortToast("网络连接异常！");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        String url = String.format("javascript:if(window.onOralEvaluationFailedCallback){window.onOralEvaluationFailedCallback('%s');}", content);
                        webView.loadUrl(url);
                    }
                }
            });
            return;
        }

        // A fresh id per evaluation names the poetry PCM, WAV and clip files.
        recordId = UUID.randomUUID().toString();

        // 评估参数
        Map<String, Object> params = new TreeMap<>();
        params.put("server_engine_type", "16k_zh");
        // 0 for hanzi mode, 1 for poetry mode.
        params.put("eval_mode", isHanzi ? 0 : 1);
        params.put("text_mode", 0);
        params.put("score_coeff", 2.0);
        params.put("sentence_info_enabled", 0);
        params.put("ref_text", content);

        // 配置并初始化评估器
        String filePath = isHanzi ? null : getBaseFilePath() + "file/" + recordId + ".pcm";
        String wavPath = isHanzi ? null : getBaseFilePath() + "file/" + recordId + ".wav";
        if (!isHanzi) {
            // 创建文件目录（如果不存在）
            File dir = new File(getBaseFilePath() + "file/");
            if (!dir.exists() || dir.isFile()) {
                dir.mkdirs();
            }
        }
        // Built from the stored token fields. oralController is replaced on each call, and
        // onDestroy and StopRecordAndEvaluation stop whichever controller is current.
        TAIConfig config = new TAIConfig.Builder()
                .appID(TAI_APP_ID).secretID(secretId).secretKey(secretKey).token(secretToken)
                .apiParams(params).enableVAD(false).dataSource(new TAIDataSource(!isHanzi)).build();
        oralController = new TAIOralController(config);
        // One-element arrays let both listeners share state: files holds the PCM stream,
        // hasFinished becomes true once recording has stopped, and result parks an early onFinish.
        // A failed open leaves files[0] null, so no audio is saved.
        FileOutputStream[] files = {null};
        if (!isHanzi) {
            try {
                files[0] = new FileOutputStream(filePath);
            } catch (Exception e) {
                Log.e(logTag, "open pcm file failed", e);
            }
        }
        boolean[] hasFinished = {false};
        String[] result = {null};
        // hasFinished and result reach OralEvaluationListener as its stopped and pending
        // arguments, in that order.
        OralEvaluationListener listener = new OralEvaluationListener(this, content, isHanzi, hasFinished, result, wavPath);
        RecordStateListener stateListener = new RecordStateListener(this, content, isHanzi, files, filePath, wavPath, hasFinished, result);

        if (isHanzi) {
            UmengShareHelper.logEventWithValue("study_evaluate_click", "with_permission");
        } else {
            UmengShareHelper.logEventWithValue("study_evaluate_click_poetry", "with_permission");
        }
        // 启动评估
        oralController.startOralEvaluation(listener, stateListener);
        // Auto-stop delay: 5000 ms in hanzi mode. Poetry mode allows 1000 ms per character with a
        // 3000 ms floor, so 2 characters give 3000 ms and 8 give 8000 ms.
        final long delayTime = isHanzi ? 5000 : (content.length() < 3 ? 3000 : content.length() * 1000);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (oralController != null) {
                    // 自动停止评估
                    oralController.stopOralEvaluation();
                }
            }
        }, delayTime);
    }

    /**
     * 解析诗词评测返回的结果
     */
    final void processPendingPoetryResult(String json, String content, String fileId, String wavPath) {
        try {
            // A parked result without a result object returns silently.
            JSONObject result = new JSONObject(json).optJSONObject("result");
            if (result == null) {
                return;
            }
            handlePoetryScore(content, result.optDouble("SuggestedScore", 0.0), result.optJSONArray("Words"), fileId, wavPath);
        } catch (Exception e) {
            // On a parse error the page gets score 0 and the full WAV URL.
            Log.e(logTag, "processPendingPoetryResult error", e);
            String wavUrl = getBaseServerUrl() + "file/" + fileId + ".wav";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        String url = String.format("javascript:if(window.onOralEvaluationFinishCallback){window.onOralEvaluationFinishCallback('%s',%d,'%s');}",
                                content, 0, wavUrl);
                        webView.loadUrl(url);
                    }
                }
            });
        }
    }

    /**
     * 根据诗词评测分数回调页面，达标时截取朗读的音频片段
     */
    final void handlePoetryScore(String content, double score, JSONArray words, String fileId, String wavPath) {
        // Below 60 the page gets the truncated score and an empty URL, no clip is cut, and the
        // full WAV stays on disk. Example: 59.9 is sent as 59.
        if (score < 60.0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        String url = String.format("javascript:if(window.onOralEvaluationFinishCallback){window.onOralEvaluationFinishCallback('%s',%d,'%s');}",
                                content, (int) score, "");
                        webView.loadUrl(url);
                    }
                    UmengShareHelper.logEventWithValue("study_evaluate_score_poetry", "" + (int) score);
                }
            });
            return;
        }
        // URL of the full recording, sent when clipping is skipped or fails.
        String wavUrl = getBaseServerUrl() + "file/" + fileId + ".wav";
        if (words != null && words.length() > 0) {
            try {
                // The clip spans the first word's start to the last word's end in milliseconds,
                // widened by 500 ms on each side and clamped at 0. Example: 1200 and 4800 give
                // 700000 and 5300000 after multiplying by 1000. The products fit in an int only
                // while endTime + 500 stays below 2147484.
                int beginTime = words.getJSONObject(0).optInt("MemBeginTime", 0);
                int endTime = words.getJSONObject(words.length() - 1).optInt("MemEndTime", 0);
                int clipStart = Math.max(0, beginTime - 500);
                String clipPath = getBaseFilePath() + "file/" + fileId + "_clip.wav";
                String clipUrl = getBaseServerUrl() + "file/" + fileId + "_clip.wav";
                // 截取前后各留500毫秒，时间单位换算为微秒
                PoetryClipTask clipTask = new PoetryClipTask(this, wavPath, clipPath, clipStart * 1000, (endTime + 500) * 1000, clipUrl,
                        wavUrl, content, score);
                // Clipping runs on its own thread, and PoetryClipTask reports the result to the
                // page.
                new Thread(clipTask).start();
            } catch (Exception e) {
                // If the word timings cannot be read, the score is sent with the full WAV URL.
                Log.e(logTag, "parse words time failed", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            String url = String.format("javascript:if(window.onOralEvaluationFinishCallback){window.onOralEvaluationFinishCallback('%s',%d,'%s');}",
                                    content, (int) score, wavUrl);
                            webView.loadUrl(url);
                        }
                        UmengShareHelper.logEventWithValue("study_evaluate_score_poetry", "" + (int) score);
                    }
                });
            }
        } else {
            // Without word timings, the score goes out with the full WAV URL.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        String url = String.format("javascript:if(window.onOralEvaluationFinishCallback){window.onOralEvaluationFinishCallback('%s',%d,'%s');}",
                                content, (int) score, wavUrl);
                        webView.loadUrl(url);
                    }
                    UmengShareHelper.logEventWithValue("study_evaluate_score_poetry", "" + (int) score);
                }
            });
        }
    }

    @JavascriptInterface
    public void StopRecordAndEvaluation() {
        // Ends the current evaluation before its auto-stop timer; a null controller means none has
        // started yet.
        if (oralController != null) {
            oralController.stopOralEvaluation();
        }
    }

    @JavascriptInterface
    public void StopRecord() {
        // Cancels the auto-stop. Then, on the UI thread, it sends the finish callback with the
        // elapsed seconds only if a recording is still unreported, and releases the recorder.
        // onDestroy also calls this.
        if (stopRecordRunnable != null) {
            getWindow().getDecorView().removeCallbacks(stopRecordRunnable);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordUrl != null && webView != null) {
                    long recordEndTime = System.currentTimeMillis();
                    float duration = (recordEndTime - recordStartTime) / 1000.0f;
                    String url = String.format("javascript:if(window.onAudioRecordFinishCallback){window.onAudioRecordFinishCallback('%s','%f');}", recordUrl, duration);
                    webView.loadUrl(url);
                }
                stopAudioRecording();
            }
        });
    }

    @JavascriptInterface
    public boolean IsAppInstalled(String pkg) {
        return CommonInteraction.IsAppInstalled(pkg);
    }

    @JavascriptInterface
    public void endGame() {
        finish();
    }

    @JavascriptInterface
    public void BuyStudy() {
        GameDetailActivity.start(this, commonBean);
    }

    @JavascriptInterface
    public void NavigateToGame(int id) {
        // Looks up a single resource id; both the cached and the remote answer are passed to
        // openStudyGame.
        int[] ids = {id};
        NetworkRequest r = ApiUrls.getResInfo(ids, Constants.GAME_METHOD);
        NetworkManager2.getInstance().request(r, new NetworkCallbacks.CacheCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject data) {
                openStudyGame(data);
            }
        }, true, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject data) {
                openStudyGame(data);
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError data) {
                ToastUtils.showLongToast("请检查网络状态");
            }
        });
    }

    private void openStudyGame(JSONObject jsonObject) {
        // Only the first game in the answer is opened; an empty list does nothing.
        BaseListModel2 list = JsonUtils.parseBaseListModel(jsonObject.toString(), Game.class);
        if (list.list == null || list.list.isEmpty()) {
            return;
        }
        Game res = (Game) list.list.get(0);
        ItemActionController.openItem(res.getCommonBean(), null, this, "jumpFrStudy");
    }

    /**
     * 获取图片的本地路径
     */
    @JavascriptInterface
    public String GetImgLocalPath(String fileName) {
        return CommonInteraction.GetImgLocalPath(fileName);
    }

    /**
     * 将图片文件读取为Base64编码
     */
    @JavascriptInterface
    public String readBase64FromImage(String fullFileName) {
        String base64 = null;
        // Empty paths and paths outside the game directory give null, and read errors also end in
        // null.
        if (TextUtils.isEmpty(fullFileName) || !isInsideGameDir(fullFileName)) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(fullFileName);
            // The buffer is sized from available(). The bytes are encoded with Base64.DEFAULT,
            // which inserts a line break after every 76 output characters.
            byte[] bitmapBytes = new byte[in.available()];
            in.read(bitmapBytes);
            base64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    @JavascriptInterface
    public void OpenMarket(String pkg) {
        CommonInteraction.OpenMarket(pkg);
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    public void saveImageToAlbum(final String fullPath) {
        // Posted to the main looper because permission requests and dialogs need the UI thread.
        // The MediaStore route is tried first, and the permission route runs only when it returns
        // false.
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // 先尝试存储免权限的，如果失败再尝试需要权限的
                if (saveImageToGallery(fullPath)) {
                    return;
                }
                XXPermissions.with(GameServerActivity.this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        FileOutputStream fileOutputStream = null;
                        FileInputStream fis = null;
                        try {
                            File file;
                            // The copy goes into DCIM/Camera on external storage, which is created
                            // when missing.
                            String fullFileName = String.valueOf(Environment.getExternalStorageDirectory())
                                    + File.separator + Environment.DIRECTORY_DCIM
                                    + File.separator + "Camera"
                                    + File.separator;
                            File appDir = new File(fullFileName);
                            if (!appDir.exists() || appDir.isFile()) {
                                appDir.mkdirs();
                            }
                            // The copy keeps the source name after the last slash, so /a/b/pic.png
                            // becomes pic.png.
                            file = new File(fullFileName, fullPath.substring(fullPath.lastIndexOf("/") + 1));
                            file.createNewFile();
                            fileOutputStream = new FileOutputStream(file);
                            fis = new FileInputStream(new File(fullPath));
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            // Copied in 1 KB chunks until read returns -1.
                            while ((len = fis.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                            }
                            // 其次把文件插入到系统图库
                            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fullPath.substring(fullPath.lastIndexOf("/") + 1), "storyapp");
                            // 最后通知图库更新
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(file);
                            intent.setData(uri);
                            sendBroadcast(intent);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:if(window.saveImageSuccessCallback) {window.saveImageSuccessCallback();}");
                                }
                            });

                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:if(window.saveImageFailCallback) {window.saveImageFailCallback();}");
                                }
                            });
                        } finally {
                            try {
                                // 关闭流
                                if (fileOutputStream != null) {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                }
                                if (fis != null) {
                                    fis.close();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:if(window.saveImageFailCallback) {window.saveImageFailCallback();}");
                            }
                        });
                        // The settings dialog appears only for a permanent denial; the page gets
                        // the failure callback either way.
                        if (doNotAskAgain) {
                            new DuoDialog.DuoDialogBuilder(GameServerActivity.this)
                                    .setTitle("权限提示")
                                    .setCancelable(true)
                                    .setMessage("存储空间权限\n\n请前往设置--应用权限--存储空间，选择允许")
                                    .setNegativeButton("取消", (dialog, which) -> {
                                        cancelPermission(dialog, which);
                                    })
                                    .setPositiveButton("前往", (dialog, which) -> {
                                        openPermissionSettings(permissions, dialog, which);
                                    })
                                    .create()
                                    .show();
                        }
                    }

                    /**
                     * 取消权限
                     */
                    private void cancelPermission(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                    /**
                     * 打开权限设置页面
                     */
                    private void openPermissionSettings(List<String> permissions, DialogInterface dialog, int which) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(GameServerActivity.this, permissions);
                    }
                });
            }
        });
    }

    private boolean saveImageToGallery(String fullPath) {
        // Below API 30 this returns false, so the caller falls back to the permission route.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        try {

            Long nowTimestamp = System.currentTimeMillis();
            // The name follows the pattern drawcolor_yyyyMMdd-HHmmss.png, taken from the current
            // time.
            String fileName = String.format("drawcolor_%s.png",
                    new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(nowTimestamp)));

            ContentValues values = new ContentValues();
            // Saved as a PNG under Pictures/dh.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "dh");
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.DATE_ADDED, nowTimestamp / 1000);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, nowTimestamp / 1000);
            // The row is inserted as pending with an expiry one day ahead; a pending row stays
            // hidden from other apps until IS_PENDING is cleared.
            values.put(MediaStore.MediaColumns.DATE_EXPIRES, (nowTimestamp + DateUtils.DAY_IN_MILLIS) / 1000);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            ContentResolver resolver = getContentResolver();
            Uri insertedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            try {
                // The source is decoded and re-encoded as PNG. PNG is lossless, so the quality
                // value of 100 has no effect.
                Bitmap bitmap = BitmapFactory.decodeFile(fullPath);
                try (OutputStream os = resolver.openOutputStream(insertedUri)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                        throw new IOException("Failed to compress");
                    }
                }

                // Clearing IS_PENDING and the expiry publishes the image.
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                resolver.update(insertedUri, values, null, null);
            } catch (IOException e) {
                // On an IOException the row is deleted and false returned, so the permission route
                // is tried.
                resolver.delete(insertedUri, null, null);
                return false;
            }

            runOnUiThread(() -> onSaveImageSuccess());
        } catch (Exception e) {
            // Any other exception reports failure to the page but still returns true, so the
            // permission route is not tried.
            runOnUiThread(() -> onSaveImageFail());
        }
        return true;
    }

    private void onSaveImageSuccess() {
        webView.loadUrl("javascript:if(window.saveImageSuccessCallback) {window.saveImageSuccessCallback();}");
    }

    private void onSaveImageFail() {
        webView.loadUrl("javascript:if(window.saveImageFailCallback) {window.saveImageFailCallback();}");
    }

    @JavascriptInterface
    public void shareWechatImage(String fullFileName, int type) {
        // Runs on the main thread for the share UI. An unreadable file ends the call with no
        // feedback to the page.
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                File file = new File(fullFileName);
                Bitmap bitmap = null;
                try (FileInputStream fis = new FileInputStream(file)) {
                    bitmap = BitmapFactory.decodeStream(fis);
                } catch (IOException e) {
                    return;
                }
                UMImage image = new UMImage(GameServerActivity.this, bitmap);
                image.compressStyle = UMImage.CompressStyle.SCALE;
                image.compressFormat = Bitmap.CompressFormat.PNG;
                // The thumbnail is built from the same file and scaled and PNG-encoded like the
                // main image.
                final UMImage thumb = new UMImage(GameServerActivity.this, file);
                thumb.compressStyle = UMImage.CompressStyle.SCALE;
                thumb.compressFormat = Bitmap.CompressFormat.PNG;
                image.setThumb(thumb);
                new ShareAction(GameServerActivity.this)
                        .setPlatform(type == 0 ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(image)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                Log.i("aaaa", "aaaaa");
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                Log.i("aaaa", "aaaaa");
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                Log.i("aaaa", "aaaaa");
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                Log.i("aaaa", "aaaaa");
                            }
                        })
                        .share();
            }
        });
    }

    @JavascriptInterface
    public int getVip() {
        return CommonInteraction.getVip();
    }

    /**
     * Handles one evaluation result. In immediate mode the score goes straight to the page.
     * Otherwise scoring waits until recordStopped[0] is true. One-element arrays let any other
     * holder of the same arrays see these writes.
     */
    static class OralEvaluationListener implements TAIListener {
        final GameServerActivity owner;
        final boolean immediateScore;
        final String[] pendingResult;
        final String refText;
        final boolean[] recordStopped;
        final String wavPath;

        /**
         * The parameter order differs from the field order: the caller passes hasFinished as
         * stopped and result as pending.
         */
        OralEvaluationListener(GameServerActivity owner, String text, boolean immediate, boolean[] stopped, String[] pending, String wav) {
            this.owner = owner;
            this.refText = text;
            this.immediateScore = immediate;
            this.recordStopped = stopped;
            this.pendingResult = pending;
            this.wavPath = wav;
        }

        @Override
        public void onError(OralEvaluationRequest request, ClientException clientException, ServerException serverException, String errorMsg) {
            Log.e("GameServerActivity", "onError: " + errorMsg);
            // Client and server errors both reach the page as a failed evaluation, on the UI
            // thread.
            this.owner.runOnUiThread(new ErrorRunnable(this));
        }

        @Override
        public void onFinish(String result) {
            Log.i("onFinish", result);
            try {
                JSONObject json = new JSONObject(result);
                // A missing code counts as -1, which is a failure.
                int code = json.optInt("code", -1);
                // A non-zero code sends the failure callback with the quoted text.
                if (code != 0) {
                    Log.e("GameServerActivity", "onFinish error code: " + code + ", msg: " + json.optString("message"));
                    this.owner.runOnUiThread(new FailedRunnable(this));
                    return;
                }
                JSONObject resultNode = json.optJSONObject("result");
                // A success without a result object is only logged, and the page gets no callback.
                if (resultNode == null) {
                    Log.e("GameServerActivity", "onFinish: result is null");
                    return;
                }
                // A missing SuggestedScore counts as 0.
                double score = resultNode.optDouble("SuggestedScore", 0);
                JSONArray words = resultNode.optJSONArray("Words");
                // Hanzi mode scores at once. In poetry mode the raw result is parked for
                // onStopRecord when recording has not stopped yet; otherwise it is scored here.
                if (this.immediateScore) {
                    this.owner.runOnUiThread(new FinishScoreRunnable(this, score));
                } else if (!this.recordStopped[0]) {
                    this.pendingResult[0] = result;
                    Log.i("onFinish", "poetry mode: onFinish before onStopRecord, pending result");
                } else {
                    // Runs on this callback's thread and is not posted to the UI thread.
                    GameServerActivity owner = this.owner;
                    owner.handlePoetryScore(this.refText, score, words, owner.recordId, this.wavPath);
                }
            } catch (Exception ex) {
                Log.e("GameServerActivity", "onFinish parse error", ex);
                this.owner.runOnUiThread(new ParseErrorRunnable(this));
            }
        }

        @Override
        public void onVolumeDb(float db) {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onVad() {
        }

        /**
         * Used for client or server errors from the evaluation service. The page gets the same failed
         * callback, and the error details stay in the log.
         */
        static class ErrorRunnable implements Runnable {
            final OralEvaluationListener listener;

            ErrorRunnable(OralEvaluationListener l) {
                this.listener = l;
            }

            @Override
            public void run() {
                OralEvaluationListener listener = this.listener;
                if (listener.owner.webView != null) {
                    listener.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationFailedCallback){window.onOralEvaluationFailedCallback(%s);}", new Object[]{JSONObject.quote(this.listener.refText).replace("%", "\\u0025")}));
                }
            }
        }

        /**
         * Sent when the service returns a non-zero code. The guard makes the call a no-op on pages
         * without the handler.
         */
        static class FailedRunnable implements Runnable {
            final OralEvaluationListener listener;

            FailedRunnable(OralEvaluationListener l) {
                this.listener = l;
            }

            @Override
            public void run() {
                OralEvaluationListener listener = this.listener;
                if (listener.owner.webView != null) {
                    // Sends the same payload as ErrorRunnable; they differ only in which listener
                    // path posts them.
                    listener.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationFailedCallback){window.onOralEvaluationFailedCallback(%s);}", new Object[]{JSONObject.quote(this.listener.refText).replace("%", "\\u0025")}));
                }
            }
        }

        /**
         * Delivers an immediate-mode score to the page and to analytics.
         */
        static class FinishScoreRunnable implements Runnable {
            final double score;

            FinishScoreRunnable(OralEvaluationListener l, double score) {
                this.listener = l;
                this.score = score;
            }

            final OralEvaluationListener listener;

            @Override
            public void run() {
                OralEvaluationListener listener = this.listener;
                if (listener.owner.webView != null) {
                    // The score is truncated, not rounded: 87.9 is sent as 87, and the same value is
                    // logged below.
                    listener.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationFinishCallback){window.onOralEvaluationFinishCallback(%s,%d);}", new Object[]{JSONObject.quote(this.listener.refText).replace("%", "\\u0025"), Integer.valueOf((int) this.score)}));
                }
                // This is logged even when webView is null.
                UmengShareHelper.logEventWithValue("study_evaluate_score", "" + ((int) this.score));
            }
        }

        /**
         * Used when the result could not be parsed. The page sees it exactly like any other failed
         * evaluation, with the quoted reference text.
         */
        static class ParseErrorRunnable implements Runnable {
            final OralEvaluationListener listener;

            ParseErrorRunnable(OralEvaluationListener l) {
                this.listener = l;
            }

            @Override
            public void run() {
                OralEvaluationListener listener = this.listener;
                if (listener.owner.webView != null) {
                    listener.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationFailedCallback){window.onOralEvaluationFailedCallback(%s);}", new Object[]{JSONObject.quote(this.listener.refText).replace("%", "\\u0025")}));
                }
            }
        }
    }

    /**
     * Tracks the recording. When immediateScore is false, it saves raw audio to pcmPath and
     * converts it to a wav on stop. It then scores any result that arrived early.
     */
    static class RecordStateListener implements OralEvaluationStateListener {
        final GameServerActivity owner;
        final boolean immediateScore;
        final String pcmPath;
        final FileOutputStream[] pcmStreams;
        final String[] pendingResult;
        final boolean[] recordStopped;
        final String refText;
        final String wavPath;

        RecordStateListener(GameServerActivity owner, String text, boolean immediate, FileOutputStream[] streams, String pcm, String wav, boolean[] stopped, String[] pending) {
            this.owner = owner;
            this.refText = text;
            this.immediateScore = immediate;
            this.pcmStreams = streams;
            this.pcmPath = pcm;
            this.wavPath = wav;
            this.recordStopped = stopped;
            this.pendingResult = pending;
        }

        @Override
        public void onStartRecord(OralEvaluationRequest request) {
            // Tells the page recording started, on the UI thread.
            this.owner.runOnUiThread(new StartRunnable(this));
        }

        @Override
        public void onAudioData(short[] data, int len) {
            // Writes only while the stream is open. After onStopRecord clears it, late buffers are
            // dropped.
            if (!this.immediateScore && this.pcmStreams[0] != null) {
                try {
                    // Each 16-bit sample becomes two bytes, low byte first: 0x1234 is written as
                    // 0x34, 0x12. len samples give len * 2 bytes.
                    byte[] buf = new byte[len * 2];
                    for (int i = 0; i < len; i++) {
                        buf[i * 2] = (byte) (data[i] & 0xff);
                        buf[(i * 2) + 1] = (byte) ((data[i] >> 8) & 0xff);
                    }
                    this.pcmStreams[0].write(buf);
                } catch (Exception e) {
                    Log.e("GameServerActivity", "write pcm data failed", e);
                }
            }
        }

        @Override
        public void onStopRecord(OralEvaluationRequest request) {
            Log.i("onStopRecord", "triggered");
            // Only poetry mode with an open PCM stream has work to do on stop.
            if (!this.immediateScore && this.pcmStreams[0] != null) {
                FileOutputStream fos = this.pcmStreams[0];
                try {
                    // Closed before conversion so every written byte is in the file.
                    fos.close();
                } catch (Exception e) {
                    Log.e("GameServerActivity", "close pcm fos failed", e);
                }
                this.pcmStreams[0] = null;
                try {
                    // The header declares 16000 Hz, mono and 16-bit, unlike the 44100 Hz used for
                    // plain recording.
                    new WavWriter(16000, 1, 16).convertPcmToWav(this.pcmPath, this.wavPath);
                    // The pcm file is deleted only when conversion did not throw.
                    new java.io.File(this.pcmPath).delete();
                } catch (Exception e2) {
                    Log.e("GameServerActivity", "pcm to wav failed", e2);
                }
                // Set even when conversion failed, so a parked result is still scored.
                this.recordStopped[0] = true;
                // Whichever of onFinish and onStopRecord runs second does the scoring; a parked
                // result is taken and cleared here.
                String pending = this.pendingResult[0];
                if (pending != null) {
                    this.pendingResult[0] = null;
                    GameServerActivity owner = this.owner;
                    // Runs on this callback's thread and is not posted to the UI thread.
                    owner.processPendingPoetryResult(pending, this.refText, owner.recordId, this.wavPath);
                } else {
                    Log.i("onStopRecord", "wav ready, no pending onFinish yet");
                }
            }
        }

        /**
         * Tells the page recording began for refText. The guard ignores pages without
         * onOralEvaluationStartCallback, and nothing is sent when webView is null.
         */
        static class StartRunnable implements Runnable {
            final RecordStateListener listener;

            StartRunnable(RecordStateListener l) {
                this.listener = l;
            }

            @Override
            public void run() {
                RecordStateListener listener = this.listener;
                if (listener.owner.webView != null) {
                    listener.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationStartCallback){window.onOralEvaluationStartCallback(%s);}", new Object[]{JSONObject.quote(this.listener.refText).replace("%", "\\u0025")}));
                }
            }
        }
    }

    /**
     * Cuts clipLength starting at clipStart from sourcePath into clipPath. It then reports the
     * score and the clip outcome to the page on the UI thread.
     */
    static class PoetryClipTask implements Runnable {
        final GameServerActivity owner;
        final int clipLength;
        final String clipPath;
        final int clipStart;
        final double score;
        final String refText;
        final String sourcePath;
        final String successArg;
        final String failArg;

        PoetryClipTask(GameServerActivity owner, String sourcePath, String clipPath, int clipStart, int clipLength, String successArg, String failArg, String refText, double score) {
            this.owner = owner;
            this.sourcePath = sourcePath;
            this.clipPath = clipPath;
            this.clipStart = clipStart;
            this.clipLength = clipLength;
            this.successArg = successArg;
            this.failArg = failArg;
            this.refText = refText;
            this.score = score;
        }

        @Override
        public void run() {
            try {
                // A clip error is only logged; the file check below decides the outcome.
                WavClipper.clip(this.sourcePath, this.clipPath, this.clipStart, this.clipLength);
            } catch (Exception e) {
                Log.e("GameServerActivity", "clip wav failed", e);
            }
            java.io.File clipFile = new java.io.File(this.clipPath);
            // 44 字节为 wav 文件头长度，超过才算有音频数据
            boolean hasClip = clipFile.exists() && clipFile.length() > 44;
            // The page gets the clip URL when a clip with audio data exists, and otherwise the
            // full WAV URL.
            String successFlag = hasClip ? this.successArg : this.failArg;
            if (hasClip) {
                // The full recording is deleted only when a usable clip exists, so after a failure
                // it stays on disk.
                new java.io.File(this.sourcePath).delete();
            }
            this.owner.runOnUiThread(new FinishPoetryRunnable(this, successFlag));
        }

        /**
         * Sends the final score together with the clip outcome flag.
         */
        static class FinishPoetryRunnable implements Runnable {
            final PoetryClipTask task;
            final String successFlag;

            FinishPoetryRunnable(PoetryClipTask wavClipRunnable, String successFlag) {
                this.task = wavClipRunnable;
                this.successFlag = successFlag;
            }

            @Override
            public void run() {
                PoetryClipTask task = this.task;
                if (task.owner.webView != null) {
                    // The arguments are the quoted refText, the truncated score and the quoted flag.
                    // Text "abc", score 92.6 and flag "a" give ("abc",92,"a").
                    task.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationFinishCallback){window.onOralEvaluationFinishCallback(%s,%d,%s);}", new Object[]{JSONObject.quote(this.task.refText).replace("%", "\\u0025"), Integer.valueOf((int) this.task.score), JSONObject.quote(this.successFlag).replace("%", "\\u0025")}));
                }
                // The same truncated score goes to analytics, even when webView is null.
                UmengShareHelper.logEventWithValue("study_evaluate_score_poetry", "" + ((int) this.task.score));
            }
        }
    }

    /**
     * Asks for RECORD_AUDIO. Once it is granted, starts an evaluation of refText with the flag
     * true.
     */
    static class RecordAudioStarter implements PermissionRequester.PermissionCallback {
        final GameServerActivity owner;
        final String refText;

        RecordAudioStarter(GameServerActivity owner, String text) {
            this.owner = owner;
            this.refText = text;
        }

        @Override
        public void onRequest() {
            // Requests only RECORD_AUDIO through XXPermissions, with a callback that keeps a
            // reference to this starter.
            XXPermissions.with(owner).permission(Manifest.permission.RECORD_AUDIO).request(new RecordPermissionCallback(this));
        }

        static class RecordPermissionCallback implements OnPermissionCallback {
            final RecordAudioStarter starter;

            RecordPermissionCallback(RecordAudioStarter audioStarter) {
                this.starter = audioStarter;
            }

            @Override
            public void onGranted(@NonNull List<String> permissions, boolean all) {
                // true selects hanzi mode in startEvaluation.
                this.starter.owner.startEvaluation(this.starter.refText, true);
            }

            @Override
            public void onDenied(@NonNull List<String> permissions, boolean never) {
                // Every denial is reported to the page. The dialog is added only for a permanent
                // denial (never), because the system will not prompt again.
                this.starter.owner.runOnUiThread(new FailedRunnable(this));
                if (never) {
                    new DuoDialog.DuoDialogBuilder(this.starter.owner).setTitle("权限提示").setCancelable(true).setMessage("录音的权限\n\n请前往设置--应用权限--录音，选择允许").setNegativeButton("取消", (dialog, i) -> {
                        dialog.dismiss();
                    }).setPositiveButton("前往", (dialog, i) -> {
                        dialog.dismiss();
                        // Opens the system permission screen. Nothing reports back here afterwards, so
                        // a new request is needed.
                        XXPermissions.startPermissionActivity(this.starter.owner, permissions);
                    }).create().show();
                }
            }

            /**
             * Tells the page the evaluation could not start. It is posted to the UI thread because WebView
             * must be used there.
             */
            static class FailedRunnable implements Runnable {
                final RecordPermissionCallback permissionCallback;

                FailedRunnable(RecordPermissionCallback callback) {
                    this.permissionCallback = callback;
                }

                @Override
                public void run() {
                    RecordAudioStarter starter = this.permissionCallback.starter;
                    if (starter.owner.webView != null) {
                        starter.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationFailedCallback){window.onOralEvaluationFailedCallback(%s);}", new Object[]{JSONObject.quote(this.permissionCallback.starter.refText).replace("%", "\\u0025")}));
                    }
                }
            }
        }
    }

    /**
     * Same permission flow as RecordAudioStarter, except the granted path
     * passes false to startEvaluation.
     */
    static class RecordAudioStarter2 implements PermissionRequester.PermissionCallback {
        final GameServerActivity owner;
        final String refText;

        RecordAudioStarter2(GameServerActivity owner, String text) {
            this.owner = owner;
            this.refText = text;
        }

        @Override
        public void onRequest() {
            // Same request as RecordAudioStarter, but the callback refers to this starter, whose
            // granted path passes false.
            XXPermissions.with(owner).permission(Manifest.permission.RECORD_AUDIO).request(new RecordPermissionCallback(this));
        }

        static class RecordPermissionCallback implements OnPermissionCallback {
            final RecordAudioStarter2 starter;

            RecordPermissionCallback(RecordAudioStarter2 audioStarter) {
                this.starter = audioStarter;
            }

            @Override
            public void onGranted(@NonNull List<String> permissions, boolean all) {
                // Only RECORD_AUDIO is requested, so all is not checked.
                this.starter.owner.startEvaluation(this.starter.refText, false);
            }

            @Override
            public void onDenied(@NonNull List<String> permissions, boolean never) {
                // Every denial reaches the page. The dialog is added only for a permanent denial
                // (never), because the system will not prompt again.
                this.starter.owner.runOnUiThread(new FailedRunnable(this));
                if (never) {
                    new DuoDialog.DuoDialogBuilder(this.starter.owner).setTitle("权限提示").setCancelable(true).setMessage("录音的权限\n\n请前往设置--应用权限--录音，选择允许").setNegativeButton("取消", (dialog, i) -> {
                        dialog.dismiss();
                    }).setPositiveButton("前往", (dialog, i) -> {
                        dialog.dismiss();
                        // Opens the system permission screen. Nothing reports back here afterwards, so
                        // a new request is needed.
                        XXPermissions.startPermissionActivity(this.starter.owner, permissions);
                    }).create().show();
                }
            }

            /**
             * Failure notice for a request denied in the false-flag flow. It is posted to the UI thread
             * because WebView must be used there.
             */
            static class FailedRunnable implements Runnable {
                final RecordPermissionCallback permissionCallback;

                FailedRunnable(RecordPermissionCallback callback) {
                    this.permissionCallback = callback;
                }

                @Override
                public void run() {
                    RecordAudioStarter2 starter = this.permissionCallback.starter;
                    if (starter.owner.webView != null) {
                        starter.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationFailedCallback){window.onOralEvaluationFailedCallback(%s);}", new Object[]{JSONObject.quote(this.permissionCallback.starter.refText).replace("%", "\\u0025")}));
                    }
                }
            }
        }
    }

    /**
     * Permission flow for plain audio recording. Once granted, maxDuration is passed unchanged to
     * startAudioRecording.
     */
    static class RecordAudioStarter3 implements PermissionRequester.PermissionCallback {
        final GameServerActivity owner;
        final float maxDuration;

        RecordAudioStarter3(GameServerActivity activity, float maxDurationSeconds) {
            this.owner = activity;
            this.maxDuration = maxDurationSeconds;
        }

        @Override
        public void onRequest() {
            // Requests only RECORD_AUDIO; the callback later reads maxDuration from this starter.
            XXPermissions.with(owner).permission(Manifest.permission.RECORD_AUDIO).request(new RecordPermissionCallback(this));
        }

        static class RecordPermissionCallback implements OnPermissionCallback {
            final RecordAudioStarter3 starter;

            RecordPermissionCallback(RecordAudioStarter3 audioStarter) {
                this.starter = audioStarter;
            }

            @Override
            public void onGranted(@NonNull List<String> permissions, boolean all) {
                // Only RECORD_AUDIO is requested, so all is not checked.
                this.starter.owner.startAudioRecording(this.starter.maxDuration);
            }

            @Override
            public void onDenied(@NonNull List<String> permissions, boolean never) {
                // Every denial reaches the page through onAudioRecordFailedCallback. The dialog
                // appears only for a permanent denial, because the system will not prompt again.
                this.starter.owner.runOnUiThread(new AudioFailedRunnable(this));
                if (never) {
                    new DuoDialog.DuoDialogBuilder(this.starter.owner).setTitle("权限提示").setCancelable(true).setMessage("录音的权限\n\n请前往设置--应用权限--录音，选择允许").setNegativeButton("取消", (dialog, i) -> {
                        dialog.dismiss();
                    }).setPositiveButton("前往", (dialog, i) -> {
                        dialog.dismiss();
                        // Opens the system permission screen. Nothing reports back here afterwards, so
                        // a new request is needed.
                        XXPermissions.startPermissionActivity(this.starter.owner, permissions);
                    }).create().show();
                }
            }

            /**
             * Failure notice for plain recording. Unlike the evaluation callbacks it takes no arguments,
             * and pages without onAudioRecordFailedCallback ignore it.
             */
            static class AudioFailedRunnable implements Runnable {
                final RecordPermissionCallback permissionCallback;

                AudioFailedRunnable(RecordPermissionCallback callback) {
                    this.permissionCallback = callback;
                }

                @Override
                public void run() {
                    WebView webView = this.permissionCallback.starter.owner.webView;
                    if (webView != null) {
                        webView.loadUrl("javascript:if(window.onAudioRecordFailedCallback){window.onAudioRecordFailedCallback();}");
                    }
                }
            }
        }
    }
}
