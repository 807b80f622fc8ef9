package com.melnodex.child.story.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.utils.Constants;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.PortraitCocosLoadingActivity;
import com.melnodex.child.story.ui.activity.WebViewActivity;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.frg.AudioBookListFrg;
import com.melnodex.child.story.ui.frg.SetHomeFrg;
import com.melnodex.ui.widget.PullAndLoadListView;

import callback.Callback2;
import callback.ResultCallback;

/**
 * Actions on list items: favourite, open, follow a user.
 */
public class ItemActionController {
    /** Type of a category node that holds sub-albums. */
    public static final int TYPE_CATEGORY = 15;

    /** Favourite button of a row (tag = row position): adds the item to or removes it from the collection. */
    public static void onFavClick(BaseListAdapter<CommonBean> adapter, View v, CommonBean parent, Object listView, Activity activity) {
        if (adapter == null || v == null || v.getTag() == null) {
            return;
        }
        CommonBean bean = adapter.getItem(Integer.parseInt(v.getTag().toString()));
        if (bean == null) {
            return;
        }
        if (DataManager.getInstance().isCollected(bean)) {
            DataManager.getInstance().uncollect(bean);
            bean.isFavourite = false;
        } else {
            DataManager.getInstance().collect(activity, bean);
            bean.isFavourite = true;
        }
        adapter.notifyDataSetChanged();
    }

    /** The page that shows bean: a category page for a category, else its audio list. */
    public static Fragment createFragment(CommonBean bean, String source, int sourceId) {
        bean.source = source;
        bean.sourceId = sourceId;
        if (bean.type == TYPE_CATEGORY) {
            return SetHomeFrg.newInstance(bean);
        }
        return AudioBookListFrg.newInstance(false, bean);
    }

    /**
     * Opens an item found elsewhere (search, a game page): a game (method 27) in its loader as the games list
     * opens it, else its web page if it has one, else its list.
     */
    public static void openItem(CommonBean item, CommonBean parent, Activity activity, String from) {
        if (item == null || activity == null) {
            return;
        }
        item.fromTag = from;
        if (parent != null && TextUtils.isEmpty(item.source)) {
            item.source = parent.source;
        }
        if (item.method == Constants.GAME_METHOD) {
            Intent intent = new Intent(activity, item.ori == 0 ? CocosLoadingActivity.class : PortraitCocosLoadingActivity.class);
            intent.putExtras(item.toBundle());
            activity.startActivity(intent);
        } else if (!TextUtils.isEmpty(item.url)) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_TITLE, item.name);
            intent.putExtra(WebViewActivity.EXTRA_URL, item.url);
            activity.startActivity(intent);
        } else {
            ContainerActivity.startAudioBookList(activity, item, 0);
        }
    }

    /**
     * Follows or unfollows user uid for the signed-in user. The callback gets null when uid is the
     * user himself, 1 after following, 0 after unfollowing. Asks to sign in first.
     */
    public static void toggleFollow(final Activity activity, final long uid, final Callback2<Integer> callback) {
        final DuoUser me = UserManager.getInstance().getCurrentUser();
        if (me == null) {
            UserManager.getInstance().login(activity, null);
            return;
        }
        if (me.getUid() == uid) {
            if (callback != null) {
                callback.onResult(null, null);
            }
            return;
        }
        final boolean following = me.isFollowing(uid);
        me.requestFollow(uid, !following, new ResultCallback() {
            @Override
            public void success() {
                if (callback != null) {
                    callback.onResult(following ? 0 : 1, null);
                }
            }

            @Override
            public void fail(int code) {
                ToastUtil.show(following ? "取消关注失败" : "关注失败");
            }
        });
    }

    /** Follow button of a user row (tag = row position); the row is redrawn afterwards. */
    public static void toggleFollow(final BaseListAdapter<DuoUser> adapter, View v, final PullAndLoadListView listView, Activity activity) {
        if (adapter == null || v == null || v.getTag() == null) {
            return;
        }
        final int position = Integer.parseInt(v.getTag().toString());
        DuoUser user = adapter.getItem(position);
        if (user == null) {
            return;
        }
        toggleFollow(activity, user.getUid(), new Callback2<Integer>() {
            @Override
            public Integer onResult(Integer state, Object extra) {
                if (listView != null) {
                    listView.refreshItem(position);
                } else {
                    adapter.notifyDataSetChanged();
                }
                return state;
            }
        });
    }
}
