package com.melnodex.child.story.util;

/** The cache key of the chapter now playing ("" when none). */
public class CacheUtils {
    private static volatile String cacheKey = "";

    public static void setCacheKey(String key) {
        cacheKey = key == null ? "" : key;
    }

    public static String getCacheKey() {
        return cacheKey;
    }
}
