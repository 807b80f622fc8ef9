/*
 * Shows a web page inside a loadable fragment and lets the page send actions back to the app.
 * onCreate adds a did device parameter to the URL. createContentView builds and configures the
 * WebView, and loadDataWithLoading then loads the URL into it. Every navigation passes through
 * shouldOverrideUrlLoading, where JsMessageParser turns bridge URLs into actions: sharing, opening
 * another instance of this fragment, claiming VIP time over the network, or anything else through
 * the onBridgeMessage hook. Back presses walk the page history first, and onDestroy blanks and
 * destroys the WebView.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.parser.JsMessageParser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.view.popup.WebViewPopup;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DuoWebViewFrg extends LoadableFrg {
    /**
     * Loaded during onDestroy to clear the page; onPageFinished skips it, so teardown does not
     * change the load state.
     */
    private static final String BLANK_URL = "about:blank";
    /**
     * title is what getTitle reports, while the visible title bar is later overwritten with the
     * page's own title by onReceivedTitle.
     */
    private String url = "", title = "  ";

    /**
     * Handles the w2c_receive_vip bridge action: it asks the server to spend the user's score for
     * VIP time and, on success, updates the local user, notifies the page and shows a popup.
     */
    private void receiveVip() {

        NetworkRequest request = ApiUrls.getShareConsume();


        NetworkManager2.getInstance().request(request, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject res) {
                // A missing retCode reads as 0, so it falls into the generic failure toast; only
                // 1001 gets the limit-reached message.
                int retCode = JsonUtils2.getInt(res, "retCode", 0);
                if (retCode != 200) {
                    if (retCode == 1001)
                        ToastUtil.show("已经到达兑换最大次数，不能再兑换了～～");
                    else
                        ToastUtil.show("兑换失败");
                    return;
                }

                String vipTime = JsonUtils2.getString(res, "viptime", "");
                int score = JsonUtils2.getInt(res, "score", -1);

                UserManager.getInstance().updateVip(vipTime, 30);

                // Reports the new score back through the page's onReceive function, e.g. score 120
                // gives javascript:onReceive(120, 1); a missing score arrives as -1.
                webView.loadUrl("javascript:onReceive(" + score + ", " + 1 + ")");
                WebViewPopup popup = new WebViewPopup(getHostActivity());
                popup.show(webView);

                UmengShareHelper.logEventWithValue("get_free_vip", "consume_score");
            }
        },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        ToastUtil.show("兑换失败");
                    }
                });

    }

    private void openWebView(String message) {
        try {
            JSONTokener jt = new JSONTokener(message);
            JSONObject jo = (JSONObject) jt.nextValue();
            String title = jo.optString("title");
            String url = jo.optString("link");
            FragmentNavigator.replace(R.id.app_child_layout, newInstance(title, url));
        } catch (Exception e) {
            // 忽略格式错误的消息
        }
    }

    private void share(String message) {
        try {
            JSONTokener jt = new JSONTokener(message);
            JSONObject jo = (JSONObject) jt.nextValue();
            String title = jo.optString("title");
            String desc = jo.optString("desc");
            String imgUrl = jo.optString("imgUrl");
            String url = jo.optString("link");

            // A missing strategy becomes 0 and an unknown or missing way stays null; both are
            // passed to shareWebPageWithOptions as they are.
            int strategyIndex = JsonUtils2.getInt(jo, "strategy", 0);
            String wayKey = JsonUtils2.getString(jo, "way", "");
            SHARE_MEDIA way = null;
            if ("wxc".equals(wayKey)) {
                way = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else if ("wxf".equals(wayKey)) {
                way = SHARE_MEDIA.WEIXIN;
            } else if ("qq".equals(wayKey)) {
                way = SHARE_MEDIA.QQ;
            } else if ("weibo".equals(wayKey)) {
                way = SHARE_MEDIA.SINA;
            } else if ("qqz".equals(wayKey)) {
                way = SHARE_MEDIA.QZONE;
            }

            UmengShareHelper.shareWebPageWithOptions(getHostActivity(), title, desc, imgUrl, url, "musicalbum", strategyIndex, way);

        } catch (Exception e) {
            // 忽略格式错误的消息
        }
    }

    /**
     * Sets the fields directly rather than through arguments, so onCreate changes them only when
     * arguments holding those keys are present.
     */
    public static DuoWebViewFrg newInstance(String title, String url) {
        DuoWebViewFrg instance = new DuoWebViewFrg();
        instance.url = url;
        instance.title = title;
        return instance;
    }


    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Null until createContentView runs, which is why loadDataWithLoading and onDestroy check it.
     */
    protected WebView webView = null;

    @Override
    public void loadDataWithLoading() {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }


    @Override
    protected boolean isPreloadEnabled() {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View createContentView(ViewGroup container) {
        View contentView = getInflater().inflate(R.layout.fragment_webview, container, false);

        WebView webView = (WebView) contentView.findViewById(R.id.webview_window);
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Wide viewport with overview mode makes the page lay out at its declared width and zoom
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        // 默认开启 H5 DOM Storage 缓存
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 不允许 HTTPS 和 HTTP 混合内容
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 不允许访问本地文件
        settings.setAllowFileAccess(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);

        // 不保存密码
        settings.setSavePassword(false);

        // Passing true also deletes the disk cache, so each new view starts without cached files.
        webView.clearCache(true);
        webView.requestFocus(View.FOCUS_DOWN);

        webView.setVerticalScrollBarEnabled(false);
        webView.requestFocus(View.FOCUS_DOWN);

        // Taking focus on touch keeps the WebView focused, which its key listener needs in order
        // to receive the back key; returning false leaves the touch for the page.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });
        // 返回键优先在网页内后退
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the back key, and only while history exists, is consumed; otherwise
                    // false lets the host handle the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // parse returns true when the URL was a bridge message and its callback has been
                // run.
                boolean b = JsMessageParser.parse(url, new JsMessageParser.JsCallback() {
                    @Override
                    public void onMessage(String action, String data) {
                        if (action == null) return;
                        if (action.equals("w2c_share")) {
                            share(data);
                        } else if (action.equals("w2c_open_webview")) {
                            openWebView(data);
                        } else if (action.equals("w2c_receive_vip")) {
                            receiveVip();
                        } else {
                            onBridgeMessage(action, data);
                        }
                    }
                });
                // Non-bridge http and https links are loaded in this same view; any other scheme
                // is dropped.
                if (!b) {
                    Logger.d("lxpmoon", "shouldOverrideUrlLoading::" + url);
                    if (!StringUtils.isEmpty(url)) {
                        if (url.startsWith("http") || url.startsWith("https")) {
                            webView.loadUrl(url);
                        }
                    }

                }
                // Always true, so the WebView never navigates by itself; every load goes through
                // the code above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (BLANK_URL.equals(url)) {
                    return;
                }
                // Only the first finished page in state 2 hides the view for 500 ms before showing
                // it; later pages show at once.
                if (getState() != 2) {
                    setState(2);
                    webView.setVisibility(View.INVISIBLE);
                    MessageCenter.getInstance().postDelayed(500, new MessageCenter.MessageTask() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // A scale change sets state 2 and shows the view at once, even inside the 500 ms
                // delay.
                setState(2);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });
        return contentView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Argument values replace the fields; the URL then gets the device id: "a/b" becomes
        // "a/b?did=ID", "a/b?x=1" becomes "a/b?x=1&did=ID", "a/b?" becomes "a/b?did=ID". An empty
        // URL returns early without it.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
            if (args.containsKey("url")) {
                url = args.getString("url");
                if (StringUtils.isEmpty(url)) {
                    return;
                }
                if (url.endsWith("?")) {
                    url = url + "did=" + AppInfo2.ANDROID_ID;
                } else {
                    url = url + (url.contains("?") ? "&" : "?") + "did=" + AppInfo2.ANDROID_ID;
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed and about:blank loaded before destroy, so no back key or page
        // callback reaches a destroyed view.
        if (webView != null) {
            webView.setOnKeyListener(null);
            webView.loadUrl(BLANK_URL);
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }

    protected void onPageLoaded(WebView view, String url) {

    }

    /**
     * Receives every bridge action not handled above; it does nothing unless a subclass overrides
     * it.
     */
    protected void onBridgeMessage(String action, String data) {

    }

    @Override
    protected void goBackOrFinish() {
        // Page history comes first; a ContainerActivity host is finished as a whole, and any other
        // host uses the base class behaviour.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            super.goBackOrFinish();
        }
    }

}
