package com.melnodex.child.story.ui.adapter.search;

import com.melnodex.child.story.data.CommonBean;

/**
 * One cell of the hot-key grid: a keyword, or a bean (star) with its name.
 */
public class SearchHotkeyItem {
    public String key;
    public CommonBean bean;

    public SearchHotkeyItem(String key) {
        this.key = key;
    }

    public SearchHotkeyItem(CommonBean bean) {
        this.bean = bean;
        this.key = bean == null ? null : bean.name;
    }
}
