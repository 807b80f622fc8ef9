package com.melnodex.child.story.media;

import android.content.Context;

import com.melnodex.child.story.data.CommonBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** What the audio player holds: the chapter list, the index and the book, shared by the service and the UI. */
public class PlayerState {
    /** Index of the current chapter in mChapterList, -1 when nothing was chosen. */
    public static int mIndex = -1;
    public static List<CommonBean> mChapterList = new ArrayList<>();
    public static volatile boolean mPlaying;
    /** Id of the current chapter. */
    public static int mRid;
    /** Id of the book (album) the list belongs to. */
    public static int mBookId;
    public static int mRequestType;
    /** 0 = list loop, 1 = single loop. */
    public static int mPlayMode;
    public static CommonBean mCurBook;
    /** Context used to send the player broadcasts. */
    public static Context mActivity;
    /** Chapter ids that failed to play. */
    public static Set<Integer> mErrorList = Collections.synchronizedSet(new HashSet<Integer>());

    private static final PlayerState INSTANCE = new PlayerState();
    /** playerId of the video item now playing. */
    public int id;

    public static PlayerState getInstance() {
        return INSTANCE;
    }

    /** Id of the chapter at mIndex, 0 when the index is outside the list. */
    public static int computeRid() {
        CommonBean bean = getCurBean();
        return bean == null ? 0 : bean.id;
    }

    public static CommonBean getCurBean() {
        List<CommonBean> list = mChapterList;
        if (list == null || mIndex < 0 || mIndex >= list.size()) {
            return null;
        }
        return list.get(mIndex);
    }

    public static int getCurrentId() {
        return mRid;
    }

    public static int getCurrentRid() {
        return mRid;
    }

    /** Puts a new list in place; the index is clamped into the list. */
    public static synchronized void setPlayList(List<CommonBean> list, CommonBean book, int index) {
        mChapterList = list == null ? new ArrayList<CommonBean>() : new ArrayList<>(list);
        mCurBook = book == null ? new CommonBean() : book;
        mBookId = mCurBook.id;
        mIndex = Math.max(0, Math.min(index, mChapterList.size() - 1));
        mRid = computeRid();
        mErrorList.clear();
    }
}
