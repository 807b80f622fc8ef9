/*
 * Shows a web page, given by the url and title arguments, in a WebView whose back key walks the
 * page history. Links pass through JsMessageParser: "w2c_share" messages start a native share, and
 * any other URL is loaded in the same view. While an album page (a URL containing "/album.php") is
 * open and nothing has been shared, back presses from GradeAgeController and onBackPressed first
 * ask whether to share. Choosing OK calls the page's ddshare() script. onDestroy clears the back
 * listener and blanks, hides and destroys the WebView.
 */
package com.melnodex.child.story.ui.frg;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.data.parser.JsMessageParser;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.controller.GradeAgeController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;
import stats.Tracker;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 相册
 */
public class PicAlbumWebViewFrg extends DuoLoadableFrg{

	private static final String TAG = "PicAlbumWebViewFrg";
	/**
	 * Loaded in onDestroy; onPageFinished skips it so the blank page never changes isAlbumPage or
	 * the view state.
	 */
	private static final String BLANK_PAGE_URL = "about:blank";
	private WebView webView;
	private String url = "";
	private String title = "";
	private boolean isAlbumPage;
	// 是否入分享操作
	private boolean hasShared;

	public PicAlbumWebViewFrg() {
	}


	@Override
	protected String getTitle() {
		return title;
	}

	@Override
	public final View createContentView(ViewGroup parent) {
		View rootView = getInflater().inflate(R.layout.fragment_webview, parent, false);

		webView = (WebView) rootView.findViewById(R.id.webview_window);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setDomStorageEnabled(true);
		// File access, universal and file-URL access, password saving and mixed content are all
		// switched off, while JavaScript and DOM storage stay on for the page's scripts.
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setSavePassword(false);
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Requesting focus on down and up lets page inputs take keys. Returning false
				// still lets the WebView handle the touch.
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
					if (!v.hasFocus()) {
						v.requestFocus();
					}
				}
				return false;
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK
						&& webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (BLANK_PAGE_URL.equals(url)) {
					return;
				}

				// isAlbumPage tracks only the most recently finished page, so navigating away from
				// the album turns off the share prompt.
				if (!StringUtils.isEmpty(url) && url.contains("/album.php")) {
					isAlbumPage = true;
				} else {
					isAlbumPage = false;
				}
				int state = 2;
				// On the first finished page the state switches to 2 and the WebView stays
				// invisible for 500 ms before it is shown.
				if (getState() != state) {
					showState(state);
					webView.setVisibility(View.INVISIBLE);
					MessageCenter.getInstance().postDelayed(500, new MessageCenter.MessageTask()
					{
						@Override
						public void run()
						{
							webView.setVisibility(View.VISIBLE);

						}
					});
				}
				Logger.d("lxpmoon", "shouldOverrideUrlLoading::jResume");
				// jResume() is called on the page after every finished load except the blank page.
				view.loadUrl("javascript: jResume()");
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				showState(2);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// parse returns true when the URL is a JS message. Any other URL is loaded here,
				// and returning true always keeps navigation inside this WebView.
				boolean ret = JsMessageParser.parse(url, new JsMessageParser.JsCallback() {
					@Override
					public void onMessage(String msg, String param) {
						// Any message also goes to handleJsMessage, including w2c_share.
						if (msg.equals("w2c_share")) {
							onShareData(param);
						}

						handleJsMessage(param);
					}
				});
				if (!ret) {
					Logger.d("lxpmoon", "shouldOverrideUrlLoading::" + url);
					view.loadUrl(url);
				}

				return true;
			}
		});

		WebChromeClient chromeClient = new WebChromeClient() {

			// 旧版系统的文件选择回调，未公开，不能标注 @Override
			protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				return true;
			}

			public void openFileChooser(ValueCallback<Uri> uploadFile) {
				openFileChooser(uploadFile, "");
			}

			protected void customOpenFileChooser() {
				MainActivity instance = MainActivity.Instance;
			}
		};

		webView.setWebChromeClient(chromeClient);
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		Logger.d("lxpmoon", "initdata::" + url);
		webView.loadUrl(url);
		Tracker.with(getHostActivity()).trackPageView();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// Without arguments url keeps "" and title stays empty.
			url = args.getString("url");
			title = args.getString("title");
		}

		// Back presses routed through GradeAgeController first try the share dialog and count as
		// handled only when it is shown.
		GradeAgeController.getInstance(getHostActivity()).setListener(new GradeAgeController.BackPressedListener() {
			@Override
			public boolean handleBackPressed() {
				return showShareDialog();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		GradeAgeController.getInstance(getHostActivity()).setListener(null);

		if (webView != null) {
			webView.setOnKeyListener(null);

			webView.loadUrl(BLANK_PAGE_URL);

			webView.setVisibility(View.GONE);
			webView.destroy();
		}

	}


	/**
	 * 处理js消息
	 * 
	 * @param msg 消息内容
	 */
	private void handleJsMessage(String msg) {
	}

	// 相册显示分享对话框
	private boolean showShareDialog() {
		// Returns false without a dialog when there is no WebView, a share has already started, or
		// the current page is not an album page. Otherwise it shows the dialog and returns true so
		// the caller does not pop the fragment.
		if (webView == null) {
			return false;
		}

		if (hasShared || !isAlbumPage) {
			return false;
		}

		DialogBuilder.create(getHostActivity(), R.id.common_dialog)
				.show(
						"提示",
						"是否将音乐相册分享给好友呢？",
						new DialogButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (webView != null) {
									webView.loadUrl("javascript:ddshare()");
								}	
							}

						}),
						new DialogButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancel steps back in the page history if possible, or else
								// leaves the fragment.
								if (webView.canGoBack()) {
									webView.goBack();
								} else {
									FragmentNavigator.popBack();
								}

							}
						})
				);

		return true;
	}

	private void onShareData(String param) {
		// The flag is set before parsing, so even a malformed payload stops later share prompts. A
		// parse failure ends the method without sharing.
		hasShared = true;
		try {
			JSONObject params = (JSONObject) new JSONTokener(param).nextValue();
			String title = params.optString("title");
			String content = params.optString("desc");
			String imgUrl = params.optString("imgUrl");
			String targetUrl = params.optString("link");
			// Maps the JSON keys title, desc, imgUrl and link to the share arguments, using
			// optString so a missing key gives an empty string.
			UmengShareHelper.shareWebPageSimple(getHostActivity(), title, content, imgUrl, targetUrl, "musicalbum");
		} catch (Exception e) {
		}
	}

	@Override
	protected void onBackPressed() {
		if (!showShareDialog()) {
			FragmentNavigator.popBack();
		}
	}
}
