/*
 * Holds one search-result row: a fixed type plus the fields that type uses, filled through the
 * static create methods or the bean constructor. Headers carry a title; more-headers add a link
 * text and a target position; children carry a bean and their header's position; key tips carry a
 * string list; beans holds the star row through setBeans. Unused fields keep their defaults: null
 * text, empty lists and -1 positions.
 */
package com.melnodex.child.story.ui.adapter.search;

import com.melnodex.child.story.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the search results: a section header, a row of stars, a result card, or keyword tips.
 * The type is the view type of SearchResultAdapter.
 */
public class SearchItem {
    /**
     * Other card types are passed as plain numbers through the bean constructor, and TYPE_HEADER
     * is also the type the adapter uses for a missing item.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_STARS = 1;
    public static final int TYPE_ALBUM_CHILD = 11;
    public static final int TYPE_MORE_HEADER = 21;
    public static final int TYPE_KEY_TIPS = 22;

    private final int type;
    private CommonBean bean;
    /**
     * setBeans replaces a null argument with a fresh empty list, so this field is never null.
     */
    private List<CommonBean> beans = new ArrayList<>();
    /**
     * createKeyTips keeps this empty list when given null, so callers can iterate without a null
     * check.
     */
    private List<String> tips = new ArrayList<>();
    private String title;
    private String moreText;
    /**
     * -1 means no position; createMoreHeader sets position and createChild sets parentPos instead.
     */
    private int position = -1;
    private int parentPos = -1;

    public SearchItem(int type) {
        this.type = type;
    }

    public SearchItem(int type, CommonBean bean) {
        this.type = type;
        this.bean = bean;
    }

    public static SearchItem createHeader(String title) {
        SearchItem item = new SearchItem(TYPE_HEADER);
        item.title = title;
        return item;
    }

    /** A header with a "more" link; position is what the link opens (>= 0). */
    public static SearchItem createMoreHeader(String title, String moreText, int position) {
        SearchItem item = new SearchItem(TYPE_MORE_HEADER);
        item.title = title;
        item.moreText = moreText;
        item.position = position;
        return item;
    }

    /** A result under the header at parentPos. */
    public static SearchItem createChild(CommonBean bean, int parentPos) {
        SearchItem item = new SearchItem(TYPE_ALBUM_CHILD, bean);
        item.parentPos = parentPos;
        return item;
    }

    public static SearchItem createKeyTips(List<String> tips) {
        SearchItem item = new SearchItem(TYPE_KEY_TIPS);
        if (tips != null) {
            item.tips = tips;
        }
        return item;
    }

    public int getType() {
        return type;
    }

    public CommonBean getBean() {
        return bean;
    }

    /**
     * Returns the held list itself, so a caller's changes to it show in this item.
     */
    public List<CommonBean> getBeans() {
        return beans;
    }

    public void setBeans(List<CommonBean> beans) {
        this.beans = beans == null ? new ArrayList<CommonBean>() : beans;
    }

    public List<String> getTips() {
        return tips;
    }

    public String getTitle() {
        return title;
    }

    public String getMoreText() {
        return moreText;
    }

    public int getPosition() {
        return position;
    }

    public int getParentPos() {
        return parentPos;
    }

    public void setParentPos(int parentPos) {
        this.parentPos = parentPos;
    }
}
