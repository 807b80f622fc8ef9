/*
 * Fetches a URL over HttpURLConnection into a file, either inline through download() or on its own
 * thread through start() and run(). download() moves state from WAITING to DOWNLOADING and then to
 * COMPELETED, FAILED or CANCELED through setState. It reports through the overridable hooks
 * onLength, onBytes, onFailed and onDone, whose default versions post handler messages via send.
 * The volatile canceled flag can be set from any thread by cancel(); the copy loop polls it, and
 * once it is set send posts nothing.
 */
package com.melnodex.child.story.download;

import android.os.Handler;
import android.os.Message;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.data.CommonBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Downloads the bean's URL into a file on a background thread. By default it reports to the handler
 * with what 134217729 (length in arg1), 134217730 (bytes so far in arg1) and 134217731 (error in
 * obj: an Exception, or "cacheFileRemoved"); arg2 is the bean id. Subclasses report otherwise.
 */
public class DownloadTask extends DownloadInfo implements Runnable {
    public static final int MSG_LENGTH = 134217729;
    public static final int MSG_PROGRESS = 134217730;
    public static final int MSG_ERROR = 134217731;
    private static final String TAG = "DownloadTask";

    /**
     * Written by cancel() on the caller's thread and by setState on the download thread, hence
     * volatile.
     */
    public volatile DownloadState state = DownloadState.WAITING;
    protected final Handler handler;
    protected final CommonBean bean;
    private final boolean useTempFile;
    private volatile boolean canceled;
    private Thread thread;

    /** useTempFile: write to path + ".tmp" and rename when complete (false: write path directly). */
    public DownloadTask(String path, Handler handler, CommonBean bean, boolean useTempFile) {
        this.filePath = path;
        this.handler = handler;
        this.bean = bean;
        this.useTempFile = useTempFile;
        // Name and url are taken from the bean once, here; changing the bean's URL later does not
        // change what is fetched.
        this.name = bean == null ? null : bean.name;
        this.url = bean == null ? null : bean.getUrl();
    }

    public CommonBean getBean() {
        return bean;
    }

    public void start() {
        thread = new Thread(this, "DownloadTask");
        thread.start();
    }

    public void cancel() {
        // Only a WAITING or DOWNLOADING task is marked CANCELED here, and directly rather than
        // through setState, so setState overrides are not called; a finished or failed task keeps
        // its state.
        canceled = true;
        if (state == DownloadState.WAITING || state == DownloadState.DOWNLOADING) {
            state = DownloadState.CANCELED;
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** The file being written: the temp file, or the target itself. */
    public String getBundlePath() {
        // With useTempFile a target of /a/b.zip is written as /a/b.zip.tmp and renamed to /a/b.zip
        // when complete.
        return useTempFile ? filePath + ".tmp" : filePath;
    }

    public String getZipPath() {
        return filePath;
    }

    @Override
    public void run() {
        download();
    }

    /** Downloads in the calling thread; true when the whole file is there. */
    public boolean download() {
        // A missing url or path fails before the state ever becomes DOWNLOADING.
        if (url == null || filePath == null) {
            fail(DownloadError.UNKNOWN, new IOException("no url or path"));
            return false;
        }
        setState(DownloadState.DOWNLOADING);
        File target = new File(filePath);
        File out = new File(getBundlePath());
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            // Redirects are followed before this check; any other code outside 200..299, such as
            // 404 or 500, fails with HTTP_ERROR.
            if (code / 100 != 2) {
                fail(DownloadError.HTTP_ERROR, new IOException("HTTP " + code));
                return false;
            }
            // getContentLength gives -1 when no length is sent, which skips the space check and
            // the final length check and keeps getProgress at 0.
            totalSize = conn.getContentLength();
            downloadedSize = 0;
            File dir = out.getAbsoluteFile().getParentFile();
            if (totalSize > 0 && dir != null && dir.getUsableSpace() < totalSize) {
                fail(DownloadError.NOT_ENOUGH_SPACE, new IOException("not enough space"));
                return false;
            }
            onLength(totalSize);
            InputStream in = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(out);
            try {
                byte[] buf = new byte[16384];
                int n;
                // Stops when cancel() sets the flag or when read returns -1 at end of stream.
                while (!canceled && (n = in.read(buf)) > 0) {
                    fos.write(buf, 0, n);
                    downloadedSize += n;
                    // If the output file is deleted while being written, the task fails with the
                    // string "cacheFileRemoved" as cause instead of an Exception.
                    if (!out.exists()) {
                        fail(DownloadError.IO_ERROR, "cacheFileRemoved");
                        return false;
                    }
                    onBytes(downloadedSize);
                }
            } finally {
                fos.close();
                in.close();
            }
            if (canceled) {
                setState(DownloadState.CANCELED);
                return false;
            }
            // A server announcing 1000 bytes but closing after 800 fails here with IO_ERROR.
            if (totalSize > 0 && downloadedSize != totalSize) {
                fail(DownloadError.IO_ERROR, new IOException("incomplete " + downloadedSize + "/" + totalSize));
                return false;
            }
            // With an unknown length the byte count becomes the total, so getProgress reads 100
            // once complete.
            totalSize = downloadedSize;
            if (useTempFile) {
                // The old target is removed first so renameTo can put the new file in its place.
                target.delete();
                if (!out.renameTo(target)) {
                    fail(DownloadError.IO_ERROR, new IOException("rename failed"));
                    return false;
                }
            }
            setState(DownloadState.COMPELETED);
            onDone();
            return true;
        } catch (UnknownHostException | ConnectException | SocketTimeoutException e) {
            fail(DownloadError.NETWORK_UNAVAILABLE, e);
        } catch (Exception e) {
            fail(DownloadError.UNKNOWN, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    private void fail(DownloadError error, Object cause) {
        Logger.d(TAG, "download failed " + url + ": " + cause);
        // A failure after cancel() is recorded as CANCELED and onFailed is not called.
        if (canceled) {
            setState(DownloadState.CANCELED);
            return;
        }
        setState(DownloadState.FAILED);
        onFailed(error, cause);
    }

    protected void setState(DownloadState newState) {
        state = newState;
    }

    protected int beanId() {
        return bean == null ? 0 : bean.id;
    }

    protected void onLength(long total) {
        send(MSG_LENGTH, (int) total, null);
    }

    protected void onBytes(long done) {
        send(MSG_PROGRESS, (int) done, null);
    }

    protected void onFailed(DownloadError error, Object cause) {
        send(MSG_ERROR, error.ordinal(), cause);
    }

    protected void onDone() {
    }

    protected void send(int what, int arg1, Object obj) {
        if (handler != null && !canceled) {
            // arg2 carries the bean id, 0 without a bean; nothing is posted without a handler or
            // after cancel().
            handler.sendMessage(Message.obtain(handler, what, arg1, beanId(), obj));
        }
    }
}
