package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.data.CommonBean;

/**
 * Redraws the list row of an item whose download progresses. A list hands itself over as the
 * source; the downloader calls onProgress with the bean it got this controller on.
 */
public class KeywordTipController {

    /** The list: its items and a way to redraw one row. */
    public interface KeywordTipSource {
        void onItemChanged(int position);

        CommonBean getItem(int position);
    }

    private static final int MAX_SCAN = 1000;
    private static final int MAX_MISSES = 20;
    private final KeywordTipSource source;

    public KeywordTipController(KeywordTipSource source) {
        this.source = source;
    }

    /** Copies the progress of bean onto the row showing the same item and redraws that row. */
    public void onProgress(CommonBean bean) {
        if (bean == null || source == null) {
            return;
        }
        // Rows without an item (headers) give null; a long run of nulls means the end of the list.
        int misses = 0;
        for (int i = 0; i < MAX_SCAN && misses < MAX_MISSES; i++) {
            CommonBean item;
            try {
                item = source.getItem(i);
            } catch (RuntimeException e) {
                break;
            }
            if (item == null) {
                misses++;
                continue;
            }
            misses = 0;
            if (item.id == bean.id) {
                if (item != bean) {
                    item.downloadProgress = bean.downloadProgress;
                    item.downloadState = bean.downloadState;
                    item.setProgress(bean.getProgress());
                }
                source.onItemChanged(i);
            }
        }
    }
}
