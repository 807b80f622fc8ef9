/*
 * Finds a local copy of a video described by a CommonBean. It searches for files whose names start
 * with the name built by VideoNameUtils.buildFileName followed by "-", any text and ".mp4", in the
 * video cache and download directories. If no cache match is found, it checks a media cache path
 * generated from the video URL. hasVideoFile combines both lookups and checks downloads first.
 */
package com.melnodex.child.story.ui.frg;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.utils.NetworkUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StoragePaths;
import com.melnodex.child.story.thirdparty.vidoecache.VideoCacheManager;
import com.melnodex.child.story.util.VideoNameUtils;

import java.io.File;

/**
 * 视频文件查找工具类
 * 负责查找本地目录和缓存目录中的视频文件
 */
public class VideoFileFinder {
    
    /**
     * 根据视频信息查找本地视频文件
     * @param commonBean 视频信息
     * @return 找到的视频文件，如果没有找到则返回null
     */
    public static File findVideoFile(CommonBean commonBean) {
        // Any exception during the directory search is swallowed, and the media cache check below
        // still runs.
        try {
            if (!NetworkUtils.isNetworkAvailable()) {
                File[] files = FileUtils.findFiles(StoragePaths.getDir(StoragePaths.DIR_VIDEO_CACHE),
                        VideoNameUtils.buildFileName(commonBean) + "-.*" + ".mp4", null);
                // Only the first match is considered; if it no longer exists, the code falls
                // through to the next lookup.
                if (files != null && files.length > 0 && files[0].exists()) {
                    return files[0];
                }
            }
            File[] files = FileUtils.findFiles(StoragePaths.getDir(StoragePaths.DIR_VIDEO_CACHE),
                    VideoNameUtils.buildFileName(commonBean) + "-.*" + ".mp4", null);
            if (files != null && files.length > 0) {
                if (files[0].exists()) {
                    return files[0];
                }
            }
        } catch (Exception e) {
        }

        // This step is outside the try, so its exceptions reach the caller. The directory string
        // and the generated name are joined without an added separator.
        File file = new File(
                StoragePaths.getDir(StoragePaths.DIR_MEDIA_CACHE)
                        + VideoCacheManager.sFileNameGenerator
                        .generate(commonBean.getUrl()));
        if (file.exists()) {
            return file;
        }
        return null;
    }
    
    /**
     * 查找下载目录中的视频文件
     * @param commonBean 视频信息
     * @return 找到的下载视频文件，如果没有找到则返回null
     */
    public static File findDownloadedVideo(CommonBean commonBean) {
        try {
            File[] files = FileUtils.findFiles(StoragePaths.getDir(StoragePaths.DIR_VIDEO_DOWNLOAD), VideoNameUtils.buildFileName(commonBean) + "-.*" + ".mp4", null);
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // Returns the first existing match in array order, skipping any name that ends
                    // in "-0-4.mp4"; failures are swallowed and yield null.
                    if (file.exists() && !file.getName().endsWith("-0-4.mp4")) {
                        return file;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * 检查是否存在本地视频文件
     * @param commonBean 视频信息
     * @return 是否存在本地视频文件
     */
    public static boolean hasVideoFile(CommonBean commonBean) {
        // Downloads are checked first, and the cache lookup runs only when no downloaded file is
        // found.
        return findDownloadedVideo(commonBean) != null || findVideoFile(commonBean) != null;
    }
}
