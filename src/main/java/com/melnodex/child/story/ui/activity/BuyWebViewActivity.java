/*
 * Shows a web page whose URL and title come from the "adUrl" and "adTitle" intent extras, with a
 * fixed shop title when the title is empty. JavaScript, DOM storage and zoom controls are enabled.
 * The back key steps through WebView history first and then calls onBackPressedHook; that hook and
 * the on-screen back button call the same method, which is empty here, so leaving the screen is up
 * to subclasses. Links using http or https load in the same view; other schemes go to the system.
 */
package com.melnodex.child.story.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.DuoImageView;

public class BuyWebViewActivity extends Activity {

    final Activity activity = this;
    private WebView webView;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call fails.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_webview);

        TextView titleView = (TextView) this.findViewById(R.id.tv_fragment_title);

        DuoImageView backBtn = (DuoImageView) findViewById(R.id.iv_left_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedHook();
            }
        });

        // 通过intent 传递过来的url进行解析
        Intent intent = getIntent();
        String url = intent.getStringExtra("adUrl");
        String title = intent.getStringExtra("adTitle");
        if (titleView != null) {
            if (StringUtils.isEmpty(title)) {
                titleView.setText("宝宝商城");
            } else {
                titleView.setText(title);
            }
        }
        webView = (WebView) findViewById(R.id.webview_window);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true); // 支持js
        setting.setLoadWithOverviewMode(true);
        setting.setBuiltInZoomControls(true); // 显示放大缩小按钮
        setting.setDomStorageEnabled(true);


        webView.requestFocus(View.FOCUS_DOWN);
        // Gives the WebView focus on touch down or up if it lacks it, so inputs in the page can
        // receive keys. Returning false lets the WebView still handle the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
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
        webView.setWebViewClient(createWebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is hidden, stopped and detached from its parent before destroy, because
        // WebView.destroy expects the view to be out of the view hierarchy.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the default back handling never runs for it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if (webView.canGoBack()) {

                webView.goBack();

            } else {
                onBackPressedHook();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onBackPressedHook() {

    }


    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView never navigates by itself: web links are
                // reloaded in this view, and other schemes go out as ACTION_VIEW intents. If
                // starting the intent throws, for example when no app handles the scheme, the
                // exception is swallowed and the link does nothing.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else { // 非 http 链接交给系统处理
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

            }
        };

    }
}
