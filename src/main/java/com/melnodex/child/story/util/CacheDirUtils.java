package com.melnodex.child.story.util;

import android.content.Context;

import com.melnodex.base.io.FileUtils;
import com.melnodex.child.story.data.mgr.StoragePaths;

import java.io.File;

/** Clears the app's caches (internal and external cache dirs, the media cache). */
public class CacheDirUtils {

    /** Deletes the cached files; returns the text to show, e.g. "已清除缓存12.3M". */
    public static String clearCache(Context context) {
        long freed = clear(context.getCacheDir()) + clear(context.getExternalCacheDir())
                + clear(new File(StoragePaths.getDir(StoragePaths.DIR_VIDEO_CACHE)));
        return "已清除缓存" + FileUtils.formatSize(freed);
    }

    private static long clear(File dir) {
        long freed = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                freed += clear(f);
                f.delete();
            } else {
                long len = f.length();
                if (f.delete()) {
                    freed += len;
                }
            }
        }
        return freed;
    }
}
