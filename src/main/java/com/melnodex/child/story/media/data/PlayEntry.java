package com.melnodex.child.story.media.data;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;

import java.util.List;

/** A play list: the items of one album (mParentBook) and the index of the current item. */
public class PlayEntry extends PagedList<CommonBean> {
    public CommonBean mParentBook;
    private int curIndex;

    public PlayEntry(CommonBean parentBook) {
        this.mParentBook = parentBook;
    }

    public PlayEntry(CommonBean parentBook, List<CommonBean> items, int curIndex) {
        this.mParentBook = parentBook;
        if (items != null) {
            addAll(items);
            if (items instanceof PagedList) {
                setHasMore(((PagedList<CommonBean>) items).HasMore());
            }
        }
        setCurIndex(curIndex);
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int index) {
        this.curIndex = isEmpty() ? 0 : Math.max(0, Math.min(index, size() - 1));
    }

    public CommonBean getCurBean() {
        return curIndex >= 0 && curIndex < size() ? get(curIndex) : null;
    }

    /** The item before the current one, null at the start. */
    public CommonBean getPrev() {
        return curIndex > 0 && curIndex <= size() ? get(curIndex - 1) : null;
    }

    /** The item after the current one, null at the end. */
    public CommonBean getNext() {
        return curIndex + 1 < size() ? get(curIndex + 1) : null;
    }
}
