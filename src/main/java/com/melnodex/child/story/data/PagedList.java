package com.melnodex.child.story.data;

import callback.BeanFilter;

import java.util.ArrayList;
import java.util.Collection;

/** One page or more of a server list: the items, the page last read, and whether more follow. */
public class PagedList<T> extends ArrayList<T> {
    private int curPage;
    private boolean hasMore;
    private String title;

    public PagedList() {
    }

    public PagedList(Collection<? extends T> items) {
        super(items);
    }

    public boolean HasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Appends a following page; its page number and has-more flag become this list's. */
    public void appendList(PagedList<T> page) {
        if (page == null) {
            return;
        }
        appendList(page, page.hasMore);
    }

    public void appendList(PagedList<T> page, boolean hasMore) {
        if (page != null) {
            addAll(page);
            curPage = page.curPage;
        }
        this.hasMore = hasMore;
    }

    /** Removes the items the filter accepts. */
    public void delete(BeanFilter<T> filter) {
        for (int i = size() - 1; i >= 0; i--) {
            if (filter.accept(get(i))) {
                remove(i);
            }
        }
    }

    /** Empties the list for a fresh first page. */
    public void reset() {
        clear();
        curPage = 0;
        hasMore = false;
    }
}
