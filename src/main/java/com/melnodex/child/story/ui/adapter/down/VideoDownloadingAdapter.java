/*
 * Rows of running video downloads: getDownStatus maps a bean's downloadState to failed or
 * downloading, and getSubtitle turns that into a failure label or a progress percentage.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;

/**
 * Videos being downloaded, with their progress or error state.
 */
public class VideoDownloadingAdapter extends BaseEditAdapter {
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_ERROR = 2;

    public VideoDownloadingAdapter(Context context) {
        super(context);
    }

    /** 2 when the download failed, else 1. */
    public int getDownStatus(CommonBean bean) {
        // Only downloadState -1 counts as failed, and a null bean counts as downloading.
        return bean != null && bean.downloadState == -1 ? STATUS_ERROR : STATUS_DOWNLOADING;
    }

    @Override
    protected String getSubtitle(DownloadTaskManager task) {
        CommonBean bean = task.getBean();
        if (getDownStatus(bean) == STATUS_ERROR) {
            return "下载失败";
        }
        // A null bean arrives here as downloading and gets an empty subtitle; otherwise a progress
        // of 42 gives the downloading label followed by 42%.
        return bean == null ? "" : "下载中 " + bean.getProgress() + "%";
    }
}
