/*
 * Hosts a shop page in a WebView and turns the page's jsbridge URLs into calls: a pay action goes
 * to handleBridgeCall and any other action goes to handleMethodCall. Each finished page load
 * passes the signed-in user to the page through buildPayUrl, and a successful payment, a login
 * change or a logout reloads the page, which then receives the user again. Statistics and the
 * status-bar flag come from the arguments in onCreate; the pay observer and EventBus are
 * registered there and removed in onDestroy.
 */
package com.melnodex.child.story.ui.frg.buy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.data.parser.JsMessageParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.messagemgr.MessageKeys;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.pay.data.PayChannel;
import com.melnodex.child.story.ui.frg.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.WxPayHelper;
import observer.PayObserver;

/**
 * A shop page in a WebView. The page asks to buy with "jsbridge://w2c_pay?data={gid,channel,...}"
 * (handleBridgeCall); any other jsbridge action is a page method (handleMethodCall). The signed-in
 * user goes to the page through buildPayUrl when it has loaded.
 */
public abstract class BaseBuyFrg extends BaseFragment {
    /**
     * Compared with the action that JsMessageParser gives for a jsbridge URL.
     */
    public static final String ACTION_PAY = "w2c_pay";

    protected View rootView;
    protected WebView webView;
    /** Order statistics, sent with the order as frm, frmrid, frmpid and frmrootid. */
    protected String statFrom = "";
    protected int statRid;
    protected int statSource;
    protected int statExtra;
    /**
     * When true, the root fits the system windows, leaving room for the status bar.
     */
    protected boolean showStatus;

    /** Reloads the page after a payment the channel reported done (the page asks the server). */
    protected final PayObserver payObserver = new PayObserver() {
        @Override
        public void onPayResult(PayChannel channel, boolean success) {
            // A failed payment leaves the page as it is.
            if (success) {
                refreshPage();
            }
        }
    };

    protected abstract String getUrl();

    protected abstract String buildPayUrl(DuoUser duoUser);

    /**
     * Appended as is after the device id, so a non-empty value must start with "&".
     */
    protected String getExtraParams() {
        return "";
    }

    protected abstract void handleBridgeCall(String data);

    protected void handleMethodCall(String method) {
    }

    /** WeChat app pay needs WeChat on this device; without it the order is paid by QR code. */
    protected PayChannel resolveChannel(PayChannel channel) {
        // A null channel is treated as WeChat; any other channel is returned unchanged.
        if (channel == null || channel == PayChannel.Wx) {
            return WxPayHelper.create(getHostActivity()).isInstalled() ? PayChannel.Wx : PayChannel.WxCode;
        }
        return channel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            statFrom = args.getString("frm", "");
            statRid = args.getInt("frmrid", 0);
            // These two fall back to the fields' current values, which are 0 unless a subclass
            // sets them earlier.
            statSource = args.getInt("frmpid", statSource);
            statExtra = args.getInt("frmrootid", statExtra);
            showStatus = args.getBoolean("showstatus", false);
        }
        // Both registrations are undone in onDestroy.
        MessageCenter.getInstance().attach(MessageKeys.OBSERVER_PAY, payObserver);
        EventBus.getDefault().register(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setFitsSystemWindows(showStatus);
        webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean message = JsMessageParser.parse(url, new JsMessageParser.JsCallback() {
                    @Override
                    public void onMessage(String action, String data) {
                        if (ACTION_PAY.equals(action)) {
                            handleBridgeCall(data);
                        } else if (action != null) {
                            handleMethodCall(action);
                        }
                    }
                });
                return message || !(url.startsWith("http://") || url.startsWith("https://"));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every load, reloads included, so the page always gets the user again.
                sendUser();
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = root;
        webView.loadUrl(buildPageUrl());
        return root;
    }

    /** getUrl() with the device id and getExtraParams(). */
    protected String buildPageUrl() {
        String url = getUrl();
        String sep = url.endsWith("?") || url.endsWith("&") ? "" : (url.contains("?") ? "&" : "?");
        return url + sep + "did=" + AppInfo2.ANDROID_ID + getExtraParams();
    }

    /** Gives the page the signed-in user (nothing when signed out). */
    protected void sendUser() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        // Needs both a current user and isLogin(); otherwise nothing is sent.
        if (webView != null && user != null && UserManager.getInstance().isLogin()) {
            // The URL from buildPayUrl is loaded into the current page, which lets a javascript:
            // URL run script there.
            webView.loadUrl(buildPayUrl(user));
        }
    }

    public void refreshPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(UserEvents.InfoChangedEvent event) {
        sendUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Loginout(UserEvents.LoginoutEvent event) {
        // Reloading makes onPageFinished send the new user, or none after a logout.
        refreshPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and nulled, so a late sendUser or refreshPage does nothing.
        MessageCenter.getInstance().detach(MessageKeys.OBSERVER_PAY, payObserver);
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
