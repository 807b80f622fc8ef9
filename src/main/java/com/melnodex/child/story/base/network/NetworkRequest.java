package com.melnodex.child.story.base.network;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/** A request: url, optional POST form, and the cache key, timeout (s) and mode of its answer. */
public class NetworkRequest {
    /** Cache mode: answer from a fresh cache without going to the server. */
    public static final int CACHE_MODE_PREFER_CACHE = 1;
    /** Cache mode: answer from the cache, then always from the server. */
    public static final int CACHE_MODE_REFRESH = 2;

    private String url;
    private String urlKey;
    private String cacheKey;
    private int cacheTimeout;
    private int cacheMode = CACHE_MODE_REFRESH;
    private List<NameValuePair> params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The key the request is known by: its url key, else its url. */
    public String getKey() {
        return urlKey != null ? urlKey : url;
    }

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public int getCacheTimeout() {
        return cacheTimeout;
    }

    public void setCacheTimeout(int cacheTimeout) {
        this.cacheTimeout = cacheTimeout;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public boolean isPost() {
        return params != null;
    }

    /** The form body (url-encoded pairs), or null for a GET. */
    public String getFormBody() {
        if (params == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
