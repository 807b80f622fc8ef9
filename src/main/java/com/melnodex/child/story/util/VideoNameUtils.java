/*
 * Names video files by the MD5 of the url as 32 lowercase hex digits. "%032x" keeps the leading
 * zeros that BigInteger drops.
 */
package com.melnodex.child.story.util;

import com.melnodex.child.story.data.CommonBean;

import java.math.BigInteger;
import java.security.MessageDigest;

/** File names of cached and downloaded videos (the MD5 of the video url). */
public class VideoNameUtils {

    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            // If the digest fails, falls back to the url's hash code in hex, a name of at most 8
            // digits.
            return Integer.toHexString(url.hashCode());
        }
    }

    public static String buildFileName(CommonBean bean) {
        return getFileName(bean.getUrl());
    }
}
