package com.melnodex.child.story.download;

/** A file being downloaded: where from, where to and how far. */
public class DownloadInfo {
    protected String name;
    protected String url;
    protected String filePath;
    protected volatile long totalSize;
    protected volatile long downloadedSize;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    /** Percent done, 0..100 (0 while the length is unknown). */
    public int getProgress() {
        return totalSize <= 0 ? 0 : (int) Math.min(100, downloadedSize * 100 / totalSize);
    }
}
