package com.melnodex.child.story.download;

import com.melnodex.child.story.data.mgr.StoragePaths;

/** File names of downloaded and cached audio under the StoragePaths folders. */
public class DownloadPaths {

    /** A downloaded copy in the audio download folder. */
    public static String getCompletePath(String name, String fmt) {
        return StoragePaths.getDir(StoragePaths.DIR_AUDIO_DOWNLOAD) + name + "." + fmt;
    }

    /** A fully cached copy in the media cache. */
    public static String getAlternatePath(String name, String fmt) {
        return StoragePaths.getDir(StoragePaths.DIR_MEDIA_CACHE) + name + "." + fmt;
    }

    /** The file a stream is cached into while it downloads. */
    public static String getTempPath(String name, String fmt) {
        return StoragePaths.getDir(StoragePaths.DIR_MEDIA_CACHE) + name + "." + fmt + ".tmp";
    }

    /** The folder downloads go to. */
    public static String getCurrentPath() {
        return StoragePaths.getDir(StoragePaths.DIR_AUDIO_DOWNLOAD);
    }
}
