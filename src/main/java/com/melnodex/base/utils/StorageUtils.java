package com.melnodex.base.utils;

import android.os.Environment;
import android.os.StatFs;

import com.melnodex.base.io.FileUtils;
import com.melnodex.child.story.App;

import java.io.File;

/** Free space of the storage that downloads and caches go to. */
public class StorageUtils {
    private StorageUtils() {
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on the external storage, or on internal storage when none is mounted. */
    private static long freeBytes() {
        File dir = isSdCardAvailable() ? Environment.getExternalStorageDirectory() : App.getInstance().getFilesDir();
        try {
            return new StatFs(dir.getPath()).getAvailableBytes();
        } catch (Exception e) {
            return dir.getUsableSpace();
        }
    }

    /** Free space in MB. */
    public static long getFreeSpace() {
        return freeBytes() / (1024 * 1024);
    }

    /** Free space as text, e.g. "1.5G". */
    public static String getAvailableSize() {
        return FileUtils.formatSize(freeBytes());
    }
}
