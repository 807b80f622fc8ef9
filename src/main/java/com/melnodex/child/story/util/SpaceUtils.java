package com.melnodex.child.story.util;

import com.melnodex.base.utils.StorageUtils;
import com.melnodex.child.story.data.mgr.StoragePaths;

import java.io.File;

/** Space taken by downloads and space left. */
public class SpaceUtils {

    /** Bytes of downloaded videos. */
    public static long getVideoSize() {
        return sizeOf(new File(StoragePaths.getDir(StoragePaths.DIR_VIDEO_DOWNLOAD)));
    }

    /** Bytes of downloaded audio books and songs. */
    public static long getBookSize() {
        return sizeOf(new File(StoragePaths.getDir(StoragePaths.DIR_AUDIO_DOWNLOAD)));
    }

    /** Free space as text. */
    public static String getRemainSpace() {
        return StorageUtils.getAvailableSize();
    }

    private static long sizeOf(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                size += sizeOf(c);
            }
        }
        return size;
    }
}
