/*
 * Receives asynchronous results as a PagedList; DuoChat delivers bot lists and chat replies
 * through it.
 */
package cn.wildfirechat.melnodex;

import com.melnodex.child.story.data.PagedList;

public interface IChatCallback<T> {
    /**
     * 回调包含的核心信息。
     *
     * @param data 回调返回的数据
     */
    void onSuccess(PagedList<T> data);

}
