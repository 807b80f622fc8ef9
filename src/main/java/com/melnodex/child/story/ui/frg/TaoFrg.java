/*
 * Hosts one WebView whose layout is inflated once and then reused each time the fragment's view is
 * recreated, until the fragment is destroyed. createContentView inflates and configures the layout
 * on first use and detaches it from any old parent before returning it. refresh runs the setup
 * again on the kept view. The WebView runs JavaScript and DOM storage with zoom off, and its
 * client stops every link navigation. onDestroy destroys the WebView and drops the cached view, so
 * the next creation inflates a new one. A skin received over EventBus controls the empty state.
 */
package com.melnodex.child.story.ui.frg;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.child.story.data.SkinHelper;
import com.melnodex.child.story.messagemgr.events.SkinEvents;
import com.melnodex.games.earlyedu.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaoFrg extends LoadableFrg {

    /**
     * Created when the class loads. getInstance returns this same object every time.
     */
    private static TaoFrg instance = new TaoFrg();
    private WebView webView;
    /**
     * The cached root view. It is non-null from the first createContentView until onDestroy.
     */
    private View contentView2;
    /**
     * Set in onAttach and cleared in onDestroy.
     */
    private Context context;

    private SkinHelper skin;

    private void setupView(View contentView) {
        setState(2);
        // The content is moved down by navigation_panel_height before the WebView is looked up and
        // configured.
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.navigation_panel_height);
        contentView.setPadding(0, paddingTop, 0, 0);
        fitNavigationPanel();
        webView = (WebView) contentView.findViewById(R.id.webview_window);
        configureWebView();
    }

    // 配置WebView设置
    private void configureWebView() {
        // 隐藏水平滚动条
        webView.setHorizontalScrollBarEnabled(false);
        // 隐藏垂直滚动条
        webView.setVerticalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // 允许混合内容

        webView.requestFocus(View.FOCUS_DOWN);

        // On press and release the WebView asks for focus again if it has lost it. Returning false
        // lets the WebView handle the touch as usual.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截所有页面跳转
                return true;
            }

        });

    }

    @Override
    protected View createContentView(ViewGroup container) {
        if (contentView2 == null) {
            LayoutInflater inflater = getInflater();
            contentView2 = inflater.inflate(R.layout.fragment_taoduoduo, container, false);
            setupView(contentView2);
        }
        // A reused view can still be attached to the container of an earlier view. It is removed
        // from that parent first, because Android will not add a view that already has a parent.
        ViewParent parent = contentView2.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(contentView2);
        }
        return contentView2;
    }

    @Override
    protected void refresh() {
        // setupView runs again on the existing view, reapplying state, padding and WebView
        // settings. With no view yet, state 3 is set instead.
        if (contentView2 != null) {
            setupView(contentView2);
        } else {
            setState(3);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is hidden and destroyed; the next content view is inflated again.
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
        // The cached view is cleared, so a later use of this same static instance starts with no
        // view.
        contentView2 = null;
        context = null;
    }

    @Override
    protected boolean shouldShowEmpty() {
        // Until a skin arrives, the base rule decides. After that, the empty state is shown only
        // while the skin reports ready.
        if (skin == null)
            return super.shouldShowEmpty();

        return skin.isReady();
    }

    public static TaoFrg getInstance() {
        return instance;
    }

    @Override
    protected void hideProgress() {
        // INVISIBLE keeps the progress view's space in the layout, whereas GONE would remove it.
        progressView.setVisibility(View.INVISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Skin_Ready(SkinEvents.SkinReadyEvent event) {
        this.skin = event.getSkin();
    }

}
