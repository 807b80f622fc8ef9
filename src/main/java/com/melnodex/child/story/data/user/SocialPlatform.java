/*
 * Converts login platforms between int codes, lowercase strings and Umeng SHARE_MEDIA values;
 * toString produces the strings that parse(String) accepts, matched case-insensitively.
 * Unrecognized input maps to UNKNWON, except in parse(int), which returns null for codes outside
 * 0–3.
 */
package com.melnodex.child.story.data.user;

import com.melnodex.core.utils.StringUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public enum SocialPlatform {
	UNKNWON(0), QQ(1), WEIXIN(2), HW(3);

	private int mCode;

	private SocialPlatform(int code) {
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}

	public static SocialPlatform parse(String s) {
		if (StringUtils.isEmpty(s)) {
			return UNKNWON;
		}
		String ls = s.toLowerCase();
		if (ls.equals("qq")) {
			return QQ;
		} else if (ls.equals("wx")) {
			return WEIXIN;
		} else if (ls.equals("hw")) {
			return HW;
		} else {
			return UNKNWON;
		}
	}

	public static SocialPlatform parse(int code) {
		switch (code) {
		case 0:
			return UNKNWON;

		case 1:
			return QQ;

		case 2:
			return WEIXIN;

		case 3:
			return HW;

		default:
			return null;
		}
	}

	public static SocialPlatform parse(SHARE_MEDIA sharePlatform) {
		switch (sharePlatform) {
		case QQ:
			return QQ;

		case WEIXIN:
			return WEIXIN;

		default:
			return UNKNWON;
		}
	}

	/**
	 * Only QQ and WEIXIN have a SHARE_MEDIA value; HW and UNKNWON return null.
	 */
	public SHARE_MEDIA getShareMedia() {
		switch (mCode) {
		case 1:
			return SHARE_MEDIA.QQ;

		case 2:
			return SHARE_MEDIA.WEIXIN;

		default:
			return null;
		}
	}

	@Override
	public String toString() {
		switch (mCode) {
		case 1:
			return "qq";

		case 2:
			return "wx";

		case 3:
			return "hw";

		default:
			return "unknown";
		}
	}
}
