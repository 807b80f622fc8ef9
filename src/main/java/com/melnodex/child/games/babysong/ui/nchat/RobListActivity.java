/*
 * Shows a grid of chat bots and opens ChatActivity for the tapped one. Pages come from
 * DuoChat.getRobList, and a new page is requested when scrolling stops with the last item fully
 * visible; each result is handled on the main thread. Every page is joined with the bots already
 * shown and reordered by mergeBots. That puts bots with a stored last message first, in the order
 * the message query returns, and the rest after them. A BotChangedEvent triggers the same
 * reordering on the current list without a new request.
 */
package com.melnodex.child.games.babysong.ui.nchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.ChatData;

import cn.wildfirechat.melnodex.Bot;
import cn.wildfirechat.melnodex.DuoChat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.messagemgr.events.BotChangedEvent;
import com.melnodex.child.story.ui.activity.DdFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RobListActivity extends DdFragmentActivity {

    private static final String FROM_KEY = "PARAM_FROM";
    private static final String ROOT_ID_KEY = "PARAM_ROOT_ID";

    private String from = "";
    private int rootId = 0;

    /**
     * Each cell shows the bot's star picture (with a placeholder until it loads), its name and a
     * chat tag.
     */
    class BotGridAdapter extends BaseQuickAdapter<Bot, BaseViewHolder> {

        public BotGridAdapter() {
            super(R.layout.item_gridview_star);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, Bot bot) {
            ImageView imgViewCover = (ImageView) baseViewHolder.itemView.findViewById(R.id.iv_cover);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.default_story);
            Glide.with(mContext).load(bot.getStarpic()).apply(options).into(imgViewCover);
            ((TextView) baseViewHolder.itemView.findViewById(R.id.item_title)).setText(bot.getName());
            ((ImageView) baseViewHolder.itemView.findViewById(R.id.iv_chat_tag)).setVisibility(View.VISIBLE);
        }
    }

    BotGridAdapter adapter;

    /**
     * pageIndex advances only when a page reports more; hasMore gates further loads from the
     * scroll listener.
     */
    private int pageIndex = 0;
    private int pageSize = 30;
    public boolean hasMore = true;

    private void onPageLoaded(PagedList page) {
        // Prepends the bots already shown to the new page so mergeBots reorders the full list, not
        // just the new page.
        page.addAll(0, adapter.getData());
        mergeBots(page);
        // Assignment inside the condition: hasMore is stored first, then pageIndex moves on only
        // when it is true.
        if (hasMore = page.HasMore()) {
            pageIndex++;
        }
    }

    private void loadNextPage() {
        // The result is routed through onPageResult, which moves it to the main thread before the
        // adapter is touched.
        DuoChat.getRobList(pageIndex, pageSize, page -> onPageResult(page));
    }

    private void onPageResult(PagedList page) {
        runOnUiThread(() -> onPageLoaded(page));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        setStatusBarTranslucent(true);
        int top = getStatusBarHeight();
        if (top > 0) {
            View backView = findViewById(R.id.v_back);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) backView.getLayoutParams();
            lp.topMargin += top;
            backView.setLayoutParams(lp);
        }
        Intent intent = getIntent();
        if (null != intent) {
            from = intent.getStringExtra(FROM_KEY);
            rootId = intent.getIntExtra(ROOT_ID_KEY, 0);
        }
        findViewById(R.id.v_back).setOnClickListener(this::onBackClick);

        RecyclerView gridView = findViewById(R.id.v_rv);
        // Four columns on a pad, three otherwise; SpaceItemDecoration uses the same counts.
        GridLayoutManager layoutManager = new GridLayoutManager(this, DensityUtil.isPad() ? 4 : 3);
        gridView.setLayoutManager(layoutManager);
        gridView.addItemDecoration(new SpaceItemDecoration());
        gridView.setAdapter(adapter = new BotGridAdapter());
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    int childCount = layoutManager.getChildCount();
                    int itemCount = layoutManager.getItemCount();
                    if (childCount > 0) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 滚动到底部
                            // For example, with 30 items the next page is requested once item 29
                            // is fully visible when scrolling stops.
                            if (layoutManager.findLastCompletelyVisibleItemPosition() >= (--itemCount)) {
                                if (hasMore) {
                                    loadNextPage();
                                }
                            }
                        }
                    }
                }
            }
        });
        // Registered for BotChangedEvent until onDestroy.
        EventBus.getDefault().register(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bot bot = RobListActivity.this.adapter.getItem(position);
                // from and rootId are passed on unchanged.
                ChatActivity.start(RobListActivity.this, bot, from, rootId);
            }
        });
        loadNextPage();
    }

    /**
     * Looks up the last stored message for each bot id, copies it onto the matching bot and moves
     * that bot to a new list. Bots without a message keep their relative order and follow. The
     * argument list is edited in place, and an empty list returns early, leaving the adapter as it
     * is.
     */
    private void mergeBots(List<Bot> bots) {
        if (CollectionUtils.isEmpty(bots)) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        HashMap<Integer, Bot> botsMap = new HashMap<>();
        for (Bot bot : bots) {
            ids.add(bot.getId());
            botsMap.put(bot.getId(), bot);
        }
        List<ChatData> chats = DbManager.getInstance().getMessageDao().queryLastMsgs(ids);
        List<Bot> ordered = new ArrayList<>();
        for (ChatData chat : chats) {
            try {
                // The robot id is parsed from its text form; a row that fails to parse or matches
                // no bot is skipped.
                Bot bot = botsMap.get(Integer.parseInt("" + chat.getRobotId()));
                if (bot != null) {
                    bot.setLastMsg(chat.getMsg());
                    ordered.add(bot);
                    bots.remove(bot);
                }
            } catch (Exception e) {

            }
        }
        ordered.addAll(bots);
        adapter.setNewData(ordered);
    }

    /**
     * ChatActivity posts this when a first welcome is seeded; the loaded list is reordered on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMsg(BotChangedEvent event) {
        mergeBots(adapter.getData());
    }

    @Override
    protected int getPageId() {
        return 23;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Spaces the grid so each column's left and right insets add to the same total, keeping cells
     * equal. Phone columns get 16+4, 10+10 and 4+16 dp: 20 dp each, with 14 dp between neighbours.
     * Pad columns get 16+2.5, 11.5+7, 7+11.5 and 2.5+16 dp: 18.5 dp each, with 14 dp between. The
     * first row gets 10 dp on top and later rows 20 dp.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (DensityUtil.isPad()) {
                if (parent.getChildAdapterPosition(view) < 4) {
                    outRect.top = DensityUtil.dip2px(RobListActivity.this, 10.0f);
                } else {
                    outRect.top = DensityUtil.dip2px(RobListActivity.this, 20.0f);
                }

                // The adapter position modulo the column count gives the column, starting at 0 on
                // the left.
                int spanCount = parent.getChildAdapterPosition(view) % 4;

                if (spanCount == 0) {
                    outRect.left = DensityUtil.dip2px(RobListActivity.this, 16.0f);
                    outRect.right = DensityUtil.dip2px(RobListActivity.this, 2.5f);
                } else if (spanCount == 1) {
                    outRect.left = DensityUtil.dip2px(RobListActivity.this, 11.5f);
                    outRect.right = DensityUtil.dip2px(RobListActivity.this, 7.0f);
                } else if (spanCount == 2) {
                    outRect.left = DensityUtil.dip2px(RobListActivity.this, 7.0f);
                    outRect.right = DensityUtil.dip2px(RobListActivity.this, 11.5f);
                } else {
                    outRect.left = DensityUtil.dip2px(RobListActivity.this, 2.5f);
                    outRect.right = DensityUtil.dip2px(RobListActivity.this, 16.0f);
                }
            } else {
                if (parent.getChildAdapterPosition(view) < 3) {
                    outRect.top = DensityUtil.dip2px(RobListActivity.this, 10.0f);
                } else {
                    outRect.top = DensityUtil.dip2px(RobListActivity.this, 20.0f);
                }

                int spanCount = parent.getChildAdapterPosition(view) % 3;

                if (spanCount == 0) {
                    outRect.left = DensityUtil.dip2px(RobListActivity.this, 16.0f);
                    outRect.right = DensityUtil.dip2px(RobListActivity.this, 4.0f);
                } else if (spanCount == 1) {
                    outRect.left = DensityUtil.dip2px(RobListActivity.this, 10.0f);
                    outRect.right = DensityUtil.dip2px(RobListActivity.this, 10.0f);
                } else if (spanCount == 2) {
                    outRect.left = DensityUtil.dip2px(RobListActivity.this, 4.0f);
                    outRect.right = DensityUtil.dip2px(RobListActivity.this, 16.0f);
                }
            }
        }
    }

    /**
     * from and rootId are stored and forwarded to each ChatActivity opened from this list.
     */
    public static void start(Activity activity, String from, int rootId) {
        Intent intent = new Intent(activity, RobListActivity.class);
        intent.putExtra(FROM_KEY, from);
        intent.putExtra(ROOT_ID_KEY, rootId);
        activity.startActivity(intent);
    }
}
