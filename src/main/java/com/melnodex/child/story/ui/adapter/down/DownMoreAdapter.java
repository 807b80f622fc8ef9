/*
 * Batch-download list rows built on BaseEditAdapter: the base class fills each row, then the check
 * box is shown and set from the task's selected flag, while getSubtitle shows either the
 * downloaded state or the file size in megabytes.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;

/**
 * Episodes offered for batch download: a check box per row (DownloadTaskManager.selected), the
 * size, and whether it is downloaded already.
 */
public class DownMoreAdapter extends BaseEditAdapter {

    public DownMoreAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The base bind runs first so that the check box settings below are applied last.
        super.onBindViewHolder(holder, position);
        DownloadTaskManager task = getItem(position);
        if (task != null) {
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setChecked(task.selected);
        }
    }

    @Override
    protected String getSubtitle(DownloadTaskManager task) {
        CommonBean bean = task.getBean();
        if (bean == null) {
            return "";
        }
        // A downloaded episode shows its downloaded label instead of a size.
        if (bean.downloaded) {
            return "已下载";
        }
        // The size is divided by 1048576 and shown with one decimal, e.g. 5242880 gives 5.0M; a
        // zero or negative size gives an empty subtitle.
        return bean.fileSize > 0 ? String.format("%.1fM", bean.fileSize / 1048576f) : "";
    }
}
