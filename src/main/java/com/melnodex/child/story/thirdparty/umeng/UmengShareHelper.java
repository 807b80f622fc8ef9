/*
 * Wraps the Umeng share and analytics SDKs: builds web-link or mini-program share payloads (UMWeb
 * or UMMin with a UMImage thumbnail), hands them to a ShareAction and records Umeng events around
 * each share. Web shares attach a ShareListener that logs success, error and cancel under the
 * caller's event key. Mini-program shares for content items get their page path built from a
 * CommonBean and its parent. init or initShareApi stores the static appContext that the event
 * loggers use; until one runs, logEventWithValue only prints. handleActivityResult passes activity
 * results on to UMShareAPI.
 */
package com.melnodex.child.story.thirdparty.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ResType;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UmengShareHelper {

	private static final String TAG = "UMENG";
	private static Context appContext = null;
	/**
	 * 1 × 60 × 60 × 1000 = 3,600,000 ms, handed to MobclickAgent in init.
	 */
	private static final int SESSION_CONTINUE_MILLIS = 1 * 60 * 60 * 1000; // 用户非活动1小时之后，认为是一个新的session。
	private static final String SHARE_URL = "http://main.kidsapp.example/share/caige/logredirect.php?action=erge&key=ergevip&param=maintab";
	private static final String SHARE_DESCRIPTION = "最好的儿童类app，免费儿歌、故事、动画、三字经、胎教、绘本资源，一点就播，装一个给宝贝用哦";
	private static final String VIDEO_PATH = "/pages/videos/videos";
	private static final String VIDEO_TITLE = "宝宝们喜欢的都在这里，爸妈快点开";
	private static final String COVER_IMAGE_URL = "http://cdnwebhlt.kidsapp.example/bama/mp/share_cover2.jpg";

	public static final int TYPE_SHARE_SVIDEO = 1;     // 分享微视频
	public static final int TYPE_SHARE_VIDEO = 2;      // 分享普通视频
	public static final int TYPE_SHARE_AUDIO = 3;      // 分享音频

	/**
	 * initShareApi writes the same field, so whichever of the two runs last supplies the logging
	 * context.
	 */
	public static void init(Context context) {
		appContext = context;
		// 设置session间隔。
		MobclickAgent.setSessionContinueMillis(SESSION_CONTINUE_MILLIS);
	}


	// 分享带内容的网页
	private static void shareMelnodexWebPage(JSONObject shareJson, final Activity activity, SHARE_MEDIA platform, final String eventKey) {
		// Each field falls back when it is missing from shareJson: the stock description, the
		// bundled logo when img is empty, and a fixed title. The link itself is always SHARE_URL,
		// whatever the JSON holds.
		String content = JsonUtils2.getString(shareJson, "content",
				SHARE_DESCRIPTION);
		String imgUrl = JsonUtils2.getString(shareJson, "img", "");

		UMImage image;
		if (StringUtils.isEmpty(imgUrl)) {
			image = new UMImage(activity, R.drawable.app_logo);
		} else {
			image = new UMImage(activity, imgUrl);
		}
		String title = JsonUtils2.getString(shareJson, "title", "儿歌多多");

		UMWeb web = new UMWeb(SHARE_URL);
		web.setTitle(title);// 标题
		web.setThumb(image);// 缩略图
		new ShareAction(activity)
				.setPlatform(platform)
				.withMedia(web)
				.withText(content)
				.setCallback(new ShareListener(0, eventKey))
				.share();

		// Logged as soon as the share is started, before ShareListener reports the outcome.
		logEventWithValue("share_action", eventKey);
	}

	private static void shareMiniProgramFromJson(Activity activity, JSONObject shareJson, String eventKey) {
		String title = JsonUtils2.getString(shareJson, "title", VIDEO_TITLE);
		String path = JsonUtils2.getString(shareJson, "path", VIDEO_PATH);
		String img = JsonUtils2.getString(shareJson, "img", COVER_IMAGE_URL);
		shareMiniProgram(activity, eventKey, img, title, path);
	}

	// 分享网页链接
	public static void shareWebLink(final Activity act, String title,
									String desc, String iconUrl, String shareUrl,
									SHARE_MEDIA platform, String eventKey) {
		if (act == null)
			return;

		UMImage image = null;

		// An empty iconUrl uses the bundled logo. If building the image from the URL throws, image
		// stays null and the link is shared without a thumbnail.
		if (StringUtils.isEmpty(iconUrl)) {
			image = new UMImage(act, R.drawable.app_logo);
		} else {
			try {
				image = new UMImage(act, iconUrl);
			} catch (Exception e) {
			}
		}

		UMWeb web = new UMWeb(shareUrl);
		web.setTitle(title);// 标题
		web.setDescription(desc);
		if (image != null) {
			web.setThumb(image);// 缩略图
		}
		new ShareAction(act)
				.setCallback(new ShareListener(0, eventKey))
				.setPlatform(platform)
				.withMedia(web)
				.share();

		logEventWithValue("share_action", eventKey);
	}

	/**
	 * Reports share outcomes under the event key by appending a suffix; for example, key "invite"
	 * logs "invite_suc" on success, "invite_err_<message>" on error and "invite_cancel" on cancel.
	 */
	private static class ShareListener implements UMShareListener {

		private int shareType = 0;
		private String eventKey = null;

		public ShareListener(int type, String key) {
			shareType = type;
			eventKey = key;
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			logEventWithValue("share_action", eventKey + "_suc");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			logEventWithValue("share_action", eventKey + "_err_"
					+ (t == null ? "" : t.getMessage()));
			// The install hint is shown only for the WEIXIN platform, with a non-null throwable
			// whose message contains "2008"; all other errors are only logged.
			if (TextUtils.equals("WEIXIN", platform.toString())) {
				if (t == null) {
					return;
				}
				String msg = t.getMessage();
				if(msg != null && msg.contains("2008")){
					ToastUtil.show("您还没有安装微信，无法分享给好友哦");
				}

			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			logEventWithValue("share_action", eventKey + "_cancel");
		}
	}

	public static void shareWebPageWithOptions(final Activity act, String title,
											   String desc, final String imgUrl, String shareUrl,
											   String hashTag, final int type, SHARE_MEDIA platform) {
		if (act == null)
			return;

		UMImage image = null;

		if (StringUtils.isEmpty(imgUrl)) {
			image = new UMImage(act, R.drawable.app_logo);
		} else {
			// If the constructor or setTitle throws, image is reset to null, and the page is
			// shared without a thumbnail.
			try {
				image = new UMImage(act, imgUrl);
				image.setTitle(title);
			} catch (Exception e) {
				image = null;
			}
		}

		UMWeb web = new UMWeb(shareUrl);
		web.setTitle(title);// 标题
		web.setDescription(desc);
		if (image != null) {
			web.setThumb(image);// 缩略图
		}
		// 未指定平台时弹出分享面板
		ShareAction share = new ShareAction(act);
		// hashTag serves both as the listener's event key and as the share_action value logged
		// below.
		share.setCallback(new ShareListener(type, hashTag));
		share.withMedia(web);

		if (platform == null) {
			share.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
			share.open();
		} else {
			share.setPlatform(platform);
			share.share();
		}

		logEventWithValue("share_action", hashTag);
	}

	public static void shareWebPageSimple(final Activity act, String title,
										  String desc, final String imgUrl, String shareUrl,
										  String hashTag) {
		// Passes type 0 and a null platform, so the user always picks a target from the share
		// panel.
		shareWebPageWithOptions(act, title, desc, imgUrl, shareUrl, hashTag, 0, null);
	}

	public static void shareSvideo(Activity act, final CommonBean bean, String hashTag) {
		// No parent is passed, because the short-video path needs only bean.rid.
		shareByType(act, bean, null, TYPE_SHARE_SVIDEO);
	}

	public static void shareDefault(final Activity act, SHARE_MEDIA platform, String hashTag) {
		if (act == null) {
			return;
		}
		shareDefaultWebPage(act, platform, hashTag);

	}

	public static void shareDefaultVideo(final Activity act, String hashTag) {
		if (act == null) {
			return;
		}
		// Uses the fixed cover, title and video page, so every caller produces the same card.
		shareMiniProgram(act, hashTag, COVER_IMAGE_URL, VIDEO_TITLE, VIDEO_PATH);
	}

	public static void shareByType(final Activity act, final CommonBean bean,
								   final CommonBean parent, int type) {
		if (bean == null)
			return;

		String name = bean.name;

		// When shareTitle is non-empty, it overrides the name in both the analytics map and the
		// card title.
		if (!StringUtils.isEmpty(bean.shareTitle)) {
			name = bean.shareTitle;
		}

		String path = "";
		NetworkRequest request = null;

		String typeStr = "";
		// A type other than the three constants leaves path and typeStr empty, but the analytics
		// event and the share still run.
		switch (type) {
			case TYPE_SHARE_AUDIO:
				path = buildAudioSharePath(bean, parent);
				typeStr = "audio";
				break;
			case TYPE_SHARE_SVIDEO:
				typeStr = "svideo";
				path = buildSvideoSharePath(bean.rid);
				// Only short videos build a server request, and it is sent after the share call.
				request = ApiUrls.getShareUserVideo(bean.rid);
				break;
			case TYPE_SHARE_VIDEO:
				typeStr = "video";
				path = buildVideoSharePath(bean, parent);
				break;
		}

		Map<String, String> map = new HashMap<>();
		map.put("type", typeStr);
		map.put("name", name);
		MobclickAgent.onEvent(App.getInstance(), "share_weixin", map);

		shareMiniProgramByPath(act, bean.imgUrl, name, path);

		if (request != null) {
			NetworkManager2.getInstance().request(request, null,
					false, null, null, true, false);
		}
	}

	private static void shareDefaultWebPage(final Activity act, SHARE_MEDIA platform, String hashTag) {

		UMImage image = new UMImage(act, R.drawable.app_logo);
		image.setTitle(SHARE_DESCRIPTION);
		String title = "儿歌多多";
		// WEIXIN_CIRCLE gets the full description as its title; other platforms get the short
		// fixed title.
		if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
			title = SHARE_DESCRIPTION;
		}
		UMWeb web = new UMWeb(SHARE_URL);
		web.setTitle(title);// 标题
		web.setThumb(image);// 缩略图
		new ShareAction(act)
				.setPlatform(platform)
				.withMedia(web)
				.withText(SHARE_DESCRIPTION)
				.setCallback(new ShareListener(0, hashTag))
				.share();

		logEventWithValue("share_action", hashTag);
	}

	// 小程序页面路径固定为视频页
	private static void shareMiniProgram(final Activity act, String hashTag, String img, String title, String path) {
		UMMin min = new UMMin("http://musicalbum.kidsapp.example/baby/ergeshare/index.htm?ddvid=343685006");
		min.setTitle(title);
		min.setPath(VIDEO_PATH);
		min.setUserName("MINI_PROGRAM_ID_PLACEHOLDER_2"); // 微信小程序ID
		UMImage image = null;
		if (StringUtils.isEmpty(img)) {
			image = new UMImage(act, R.drawable.app_logo);
		} else {
			image = new UMImage(act, img);
		}
		image.compressStyle = UMImage.CompressStyle.QUALITY;
		min.setThumb(image);    // 小程序消息封面图片

		// Goes straight to WEIXIN with listener type 1. No share_action start event is logged
		// here, only the outcomes that the listener reports.
		new ShareAction(act).withMedia(min).setPlatform(SHARE_MEDIA.WEIXIN)
				.setCallback(new ShareListener(1, hashTag)).share();
	}

	private static void shareMiniProgramByPath(final Activity act, String img, String title, String path) {

		Logger.d(TAG, "分享的地址是 ：" + path);

		UMMin min = new UMMin("http://musicalbum.kidsapp.example/baby/ergeshare/index.htm?ddvid=343685006");
		min.setTitle(title);
		// Unlike shareMiniProgram, this uses the caller's path; for example, shareByType passes
		// /pages/svideolist/svideolist?vid=42.
		min.setPath(path);
		min.setUserName("MINI_PROGRAM_ID_PLACEHOLDER_1"); // 微信小程序ID
		UMImage image = null;
		if (StringUtils.isEmpty(img)) {
			// An empty img falls back to a remote cover image instead of the bundled logo.
			image = new UMImage(act, "http://cdnbbbd.kidsapp.example/bama/mp/share_cover2.jpg");
		} else {
			image = new UMImage(act, img);
		}
		image.compressStyle = UMImage.CompressStyle.QUALITY;
		min.setThumb(image);    // 小程序消息封面图片

		// With a null callback, no outcome events are logged; logEvent("share") below fires as
		// soon as share() is called.
		new ShareAction(act).withMedia(min).setPlatform(SHARE_MEDIA.WEIXIN)
				.setCallback(null).share();

		logEvent("share");
	}

	public static void initShareApi(Context context) {
		appContext = context;
		// Stores the context for event logging, as init does, and calls UMShareAPI.get with it.
		UMShareAPI.get(context);
	}

	public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (activity == null) {
			return;
		}
		// A null activity is ignored; otherwise the result goes to the share SDK unchanged.
		UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
	}

	public static void logException(String name, Exception e) {

		StringWriter writer = new StringWriter();
		// The full stack trace is appended to name and handed to logDebug, whose body is empty, so
		// nothing is recorded.
		e.printStackTrace(new PrintWriter(writer));

		logDebug(name + writer.toString());
	}

	public static void logDebug(String ins) {
	}

	public static void logPackEvent(String event, int fromType, long gid) {
		Map map = new HashMap();
		// Numbers become strings by concatenation; for example, fromType 3 becomes "3".
		map.put("fromType", "" + fromType);
		map.put("pack_gid", "" + gid);
		MobclickAgent.onEvent(App.getInstance(), event, map);
	}

	public static void logEvent(String type) {
		Logger.print(TAG, "UMeng Event: " + type);
		// Unlike logEventWithValue, this checks appContext for null and catches no errors.
		MobclickAgent.onEvent(UmengShareHelper.appContext, type);
	}


	public static void logEventWithValue(String hashTag, String value) {
		// Any Throwable from printing or from the SDK is swallowed, so logging cannot interrupt a
		// share flow. With appContext null, only the log line is printed.
		try {
			Logger.print(TAG, "UMeng Event: " + hashTag + " - " + value);
			if (appContext != null) {
				MobclickAgent.onEvent(appContext, hashTag, value);
			}
		} catch (Throwable e) {
		}
	}

	private static String buildSvideoSharePath(int ddId) {
		// For example, ddId 42 gives /pages/svideolist/svideolist?vid=42.
		return "/pages/svideolist/svideolist?vid=" + ddId;
	}

	private static String buildVideoSharePath(final CommonBean bean, final CommonBean parent) {
		if (bean == null) {
			return "";
		}

		StringBuilder param = new StringBuilder();
		// A null parent falls back to CommonBean.defaultParent(bean) for the pid.
		CommonBean parentBean = parent == null ? CommonBean.defaultParent(bean) : parent;
		// Example result: "/pages/videos/videos?type=share&pid=5&restype=melnodex&rid=42".
		param.append(VIDEO_PATH).append("?type=share");
		param.append("&pid=").append(parentBean.rid);
		// Melnodex items are addressed by rid alone. Other items also carry their resType, vid and
		// URL-encoded play URL, and playkey stays empty if encoding fails.
		if (bean.resType == ResType.Melnodex) {
			param.append("&restype=").append("melnodex");
			param.append("&rid=").append(bean.rid);
		} else {
			param.append("&restype=").append(bean.resType);
			param.append("&vid=").append(bean.rid);
			String playKey = "";
			try {
				playKey = URLEncoder.encode(bean.url, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			param.append("&playkey=").append(playKey);
		}
		return param.toString();
	}

	private static String buildAudioSharePath(final CommonBean bean, final CommonBean parent) {
		CommonBean parentBean = parent == null ? CommonBean.defaultParent(bean) : parent;
		StringBuilder param = new StringBuilder();
		// Example: rid 7, name "a b", artist "x" and pid 5 give
		// /pages/audios/audios?type=share&rid=7&name=a+b&artist=x&pid=5&url= followed by the
		// encoded URL.
		param.append("/pages/audios/audios")
				.append("?type=share");
		// rid
		param.append("&rid=").append(bean.rid);
		// 名字
		param.append("&name=").append(encodeQueryValue(bean.name));
		// 歌手
		param.append("&artist=").append(encodeQueryValue(bean.artist));
		// pid
		param.append("&pid=").append(parentBean.rid);
		// url
		String encodedUrl = "";
		try {
			encodedUrl = URLEncoder.encode(bean.url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		param.append("&url=").append(encodedUrl);

		return param.toString();
	}

	private static String encodeQueryValue(String value) {
		try {
			// String.valueOf turns null into the text "null", which is then encoded as is, and
			// spaces become '+'. The fallback returns the raw text unencoded.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

}
