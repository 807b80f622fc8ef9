package com.melnodex.child.story.data.parser;

import android.net.Uri;

/**
 * Messages from web pages to the app, sent as page loads of "jsbridge://ACTION?data=DATA".
 */
public class JsMessageParser {
    public static final String SCHEME = "jsbridge";

    public interface JsCallback {
        void onMessage(String action, String data);
    }

    /** True when url is a page message (then given to the callback), false for a page to load. */
    public static boolean parse(String url, JsCallback callback) {
        if (url == null || !url.startsWith(SCHEME + "://")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String data = uri.getQueryParameter("data");
        if (callback != null) {
            callback.onMessage(uri.getHost(), data);
        }
        return true;
    }
}
