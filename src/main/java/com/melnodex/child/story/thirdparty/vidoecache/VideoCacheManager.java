/*
 * Keeps one lazily built HttpProxyCacheServer that caches streamed video on disk under the app's
 * video cache directory, and can wipe that directory. getProxy builds the server on its first call
 * through newProxy and stores it in the static field, and later calls return the stored server.
 * That server names each cached file with VideoNameUtils.getFileName plus "-0" and the URL's short
 * extension. clearCache walks the directory depth first, deleting children before their parent.
 * sFileNameGenerator is a separate public generator that hashes the URL path; newProxy installs
 * its own generator instead.
 */
package com.melnodex.child.story.thirdparty.vidoecache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.ProxyCacheUtils;
import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.melnodex.base.log.Logger;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.mgr.StoragePaths;
import com.melnodex.child.story.util.VideoNameUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class VideoCacheManager {
    private static HttpProxyCacheServer proxy;

    public static FileNameGenerator sFileNameGenerator = new Md5FileNameGenerator() {

        // A malformed URL is only logged, and the empty path is returned, so generate then hashes
        // an empty string.
        private String getUrlPath(String url) {
            URL mUrl = null;
            String path = "";
            try {
                mUrl = new URL(url);
                path = mUrl.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return path;
        }

        @Override
        public String generate(String url) {
            String urlPath = getUrlPath(url);
            // The length check leaves a bare "/" path unstripped rather than turning it into an
            // empty string.
            if (!TextUtils.isEmpty(urlPath) && urlPath.length() > 1)
                urlPath = urlPath.substring(1);
            String extension = extractExtension(urlPath);
            String name = ProxyCacheUtils.computeMD5(urlPath);
            return TextUtils.isEmpty(extension) ? name : name + "." + extension;
        }

        private String extractExtension(String url) {
            String extension = "";
            int dotIndex = url.lastIndexOf('.');
            int slashIndex = url.lastIndexOf('/');
            final int MAX_EXTENSION_LENGTH = 4;
            // An extension is kept only if the dot follows the last slash and at most 4 characters
            // come after it. "a/b.mp4" has its dot at 3 and length 7, and 9 > 7 passes.
            // "a/b.mpeg4" has length 9, and 9 > 9 fails, so no extension is added.
            if (dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length()) {
                extension = url.substring(dotIndex + 1, url.length());
            }

            return extension;
        }

    };

    public static File getCacheDir() {
        File file = new File(StoragePaths.getDir(StoragePaths.DIR_VIDEO_CACHE));
        Log.e("TAG", "file: " + file.getAbsoluteFile());
        return file;
    }

    /**
     * The context argument is not read; the builder always gets App.getInstance().
     */
    private static HttpProxyCacheServer newProxy(Context context) {
        return new HttpProxyCacheServer.Builder(App.getInstance())
                .cacheDirectory(getCacheDir()).fileNameGenerator(new FileNameGenerator() {
                    private int MAX_EXTENSION_LENGTH = 4;

                    @Override
                    public String generate(String url) {
                        // Here the extension comes from the whole URL string, not its path. So a
                        // URL like "x.mp4?a=1" yields "mp4?a=1", which is over 4 characters and is
                        // dropped.
                        String extension = extractExtension(url);
                        String name = VideoNameUtils.getFileName(url) + "-0";
                        Logger.d("TAG","fileNameGenerator获取名字: " + url);
                        Logger.d("TAG","fileNameGenerator获取名字: extension " +extension);
                        Logger.d("TAG","fileNameGenerator获取名字: name " +name);
                        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
                    }

                    private String extractExtension(String url) {
                        String extension = "";
                        int dotIndex = url.lastIndexOf('.');
                        int slashIndex = url.lastIndexOf('/');
                        if (dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length()) {
                            extension = url.substring(dotIndex + 1, url.length());
                        }

                        return extension;
                    }
                }).build();
    }


    public static HttpProxyCacheServer getProxy(Context context) {
        HttpProxyCacheServer cacheProxy = proxy;
        // The first call creates the server and stores it in proxy; every later call returns that
        // same server, whatever context is passed.
        return (cacheProxy == null) ? (proxy = newProxy(context)) : cacheProxy;
    }

    public static HttpProxyCacheServer getProxy() {
        HttpProxyCacheServer cacheProxy = proxy;
        return (cacheProxy == null) ? (proxy = newProxy(App.getInstance())) : cacheProxy;
    }

    public static void clearCache() throws IOException {
        clearDirectory(getCacheDir());
    }

    private static void clearDirectory(File dir) throws IOException {
        if (!dir.exists()) {
            return;
        }

        final File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory, so such a path is left
        // untouched.
        if(files == null) {
            return;
        }

        for(File file : files) {
            deleteFileOrDirectory(file);
        }
    }

    private static void deleteFileOrDirectory(File file) throws IOException {
        // Regular files are deleted directly. Anything else is emptied first, because File.delete
        // fails on a non-empty directory.
        if (file.isFile() && file.exists()) {
            deleteFile(file);
            return;
        }
        clearDirectory(file);
        deleteFile(file);
    }

    private static void deleteFile(File file) throws IOException {
        // A file that no longer exists counts as deleted. A failed delete throws and aborts the
        // rest of clearCache.
        if(file.exists() && !file.delete()) {
            throw new IOException(String.format("File %s can't be deleted", file.getAbsolutePath()));
        }
    }

}
