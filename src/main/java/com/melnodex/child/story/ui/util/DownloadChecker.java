package com.melnodex.child.story.ui.util;

import com.melnodex.child.story.data.CommonBean;

/**
 * The server's ban list: bit 1 of banList forbids downloading a resource (or all of an album).
 */
public class DownloadChecker {
    public static final int BAN_DOWNLOAD = 1;

    public static boolean isDownloadBlocked(CommonBean bean, CommonBean parent) {
        return (bean != null && (bean.banList & BAN_DOWNLOAD) != 0)
                || (parent != null && (parent.banList & BAN_DOWNLOAD) != 0);
    }
}
