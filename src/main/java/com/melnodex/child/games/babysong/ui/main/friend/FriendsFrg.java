/*
 * Shows chat bots in a grid filled from a list request and opens a chat when a bot is tapped.
 * showJsonResult prefixes the CDN host to each bot's media paths and picks a welcome voice. On the
 * first response it builds the adapter and grid, and on later responses it appends to them. The
 * last bot chatted with is saved in Prefs by onChatMsg and moved to the front both at first load
 * and whenever a BotChangedEvent arrives. The column count is 4 on a pad and 3 otherwise, and
 * SpaceItemDecoration spaces cells to match.
 */
package com.melnodex.child.games.babysong.ui.main.friend;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.wildfirechat.melnodex.Bot;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.base.utils.Prefs;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.BaseListModel;
import com.melnodex.child.games.babysong.ui.base.LoadableFragment;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.nchat.ChatActivity;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.gson.BotVoice;
import com.melnodex.child.story.messagemgr.events.BotChangedEvent;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FriendsFrg extends LoadableFragment {
    public static final String TAG = FriendsFrg.class.getSimpleName();

    private BotAdapter adapter2;

    /**
     * 把最后一次聊天对象置为首元素
     */
    private void moveLastChatBotToTop(List<Bot> arrayList) {
        // Holds the JSON that onChatMsg saved; when it is empty, no chat has happened yet and the
        // list keeps server order.
        String chatBotJson = Prefs.getString("last_chat_robot_key");
        if (!TextUtils.isEmpty(chatBotJson)) {
            Bot lastBot = JsonUtils.getObject(chatBotJson, Bot.class);
            Bot foundBot = null;
            for (int i = 0; i < arrayList.size(); i++) {
                // Matches by id and moves only the first match, keeping the others in order: ids
                // [5,7,9] with last bot 9 become [9,5,7]. If no bot matches, the list is
                // unchanged.
                if (arrayList.get(i).getId() == lastBot.getId()) {
                    foundBot = arrayList.get(i);
                    arrayList.remove(i);
                    break;
                }
            }
            if (foundBot != null) {
                arrayList.add(0, foundBot);
            }
        }
    }

    /**
     * Inflates item_gridview_star for each cell; BotViewHolder fills it.
     */
    private class BotAdapter extends RecyclerArrayAdapter<Bot> {
        public BotAdapter(Context context, List<Bot> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(FriendsFrg.this.context)
                    .inflate(R.layout.item_gridview_star, parent, false);
            return new BotViewHolder(itemView);
        }
    }

    private class BotViewHolder extends BaseViewHolder<Bot> {
        public ImageView coverImage, hisImage, chatTagImage;
        public TextView titleText;

        public BotViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) findView(R.id.iv_cover);
            titleText = (TextView) findView(R.id.item_title);
            hisImage = (ImageView) findView(R.id.iv_his);
            chatTagImage = (ImageView) findView(R.id.iv_chat_tag);
        }

        @Override
        public void bindData(Bot itemData) {
            // starpic already carries the CDN host from showJsonResult; the placeholder shows
            // until the image loads.
            Glide.with(FriendsFrg.this.context).load(itemData.getStarpic())
                    .apply(new RequestOptions().placeholder(R.drawable.default_story))
                    .into(coverImage);
            titleText.setText(itemData.getName());
            // The chat tag is shown on every cell.
            chatTagImage.setVisibility(View.VISIBLE);
        }
    }

    public static FriendsFrg newInstance() {
        Bundle bundle = new Bundle();
        // The arguments carry root_id 8877.
        bundle.putInt("root_id", 8877);
        FriendsFrg friendsFrg = new FriendsFrg();
        friendsFrg.setArguments(bundle);
        return friendsFrg;
    }

    @Override
    public void showJsonResult(JSONObject jsonObject, boolean isFirstPage) {
        // Avatar and starpic are always prefixed with cdnhost, while audio and pic are prefixed
        // only when non-empty, so an empty path stays empty rather than becoming the bare host.
        BaseListModel streamModel = JsonUtils.getBaseListModel(jsonObject.toString(), Bot.class);
        for (int i = 0; i < streamModel.list.size(); i++) {
            Bot botModel = (Bot) streamModel.list.get(i);
            botModel.setAvatar(streamModel.cdnhost + botModel.getAvatar());
            if (!TextUtils.isEmpty(botModel.getAudio())) {
                botModel.setAudio(streamModel.cdnhost + botModel.getAudio());
            }
            if (!TextUtils.isEmpty(botModel.getPic())) {
                botModel.setPic(streamModel.cdnhost + botModel.getPic());
            }
            botModel.setStarpic(streamModel.cdnhost + botModel.getStarpic());
            // 从声音列表找到欢迎语并特殊处理
            List<BotVoice> voiceList = botModel.vlist;
            if (voiceList != null && voiceList.size() > 0) {
                for (int j = 0; j < botModel.vlist.size(); j++) {
                    BotVoice voice = botModel.vlist.get(j);
                    // Only the first voice with src 1 becomes the bot's welcome voice, and its wel
                    // path is prefixed when present. If no voice has src 1, setBotVoice is not
                    // called.
                    if (voice.getSrc() == 1) {
                        if (!TextUtils.isEmpty(voice.getWel())) {
                            voice.setWel(streamModel.cdnhost + voice.getWel());
                        }
                        botModel.setBotVoice(voice);
                        break;
                    }
                }
            }

        }
        // The adapter is created once, so only the first batch is reordered by
        // moveLastChatBotToTop; later batches are appended as received.
        if (adapter2 == null) {
            moveLastChatBotToTop(streamModel.list);
            adapter2 = new BotAdapter(context, streamModel.list);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, DensityUtil.isPad() ? 4 : 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            //添加分割线
            recyclerView.addItemDecoration(new SpaceItemDecoration());
            // The span lookup gets the same column count as the layout manager, so the two agree
            // on row width.
            gridLayoutManager.setSpanSizeLookup(adapter2.getSpanSizeLookup(DensityUtil.isPad() ? 4 : 3));
            recyclerView.setAdapter(adapter2);
            setupAdapter(adapter2);
            adapter2.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Bot itemData = adapter2.getItem(position);
                    // The tapped bot is opened in chat with the source "friend".
                    ChatActivity.start(getActivity(), itemData, "friend", rootId);
                }
            });
        } else {
            adapter2.addAll(streamModel.list);
        }
        // When the server reports no more items, loading more stops.
        if (!streamModel.hasmore) {
            adapter2.stopMore();
        }
    }


    /**
     * Positions below the column count form the first row and get a 10dp top margin; later rows
     * get 20dp. Left and right margins depend on the column.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Pad, 4 columns: each cell gets 18.5dp of horizontal margin (16+2.5, 11.5+7, 7+11.5,
            // 2.5+16), so the cells stay equal in width. The gaps between them are 14dp (2.5+11.5,
            // 7+7, 11.5+2.5), and the outer edges are 16dp.
            if (DensityUtil.isPad()) {
                if (parent.getChildAdapterPosition(view) < 4) {//第一行？
                    outRect.top = DensityUtil.dip2px(context, 10);
                } else {//第 n 行
                    outRect.top = DensityUtil.dip2px(context, 20);
                }
                if (parent.getChildAdapterPosition(view) % 4 == 0) {
                    outRect.left = DensityUtil.dip2px(context, 16);
                    outRect.right = DensityUtil.dip2px(context, 2.5f);
                } else if (parent.getChildAdapterPosition(view) % 4 == 1) {
                    outRect.left = DensityUtil.dip2px(context, 11.5f);
                    outRect.right = DensityUtil.dip2px(context, 7);
                } else if (parent.getChildAdapterPosition(view) % 4 == 2) {
                    outRect.left = DensityUtil.dip2px(context, 7);
                    outRect.right = DensityUtil.dip2px(context, 11.5f);
                } else {
                    outRect.left = DensityUtil.dip2px(context, 2.5f);
                    outRect.right = DensityUtil.dip2px(context, 16);
                }
            } else {
                // Phone, 3 columns: each cell gets 20dp of horizontal margin (16+4, 10+10, 4+16).
                // The gaps are 14dp (4+10, 10+4), and the outer edges are 16dp.
                if (parent.getChildAdapterPosition(view) < 3) {//第一行？
                    outRect.top = DensityUtil.dip2px(context, 10);
                } else {//第 n 行
                    outRect.top = DensityUtil.dip2px(context, 20);
                }
                if (parent.getChildAdapterPosition(view) % 3 == 0) {
                    outRect.left = DensityUtil.dip2px(context, 16);
                    outRect.right = DensityUtil.dip2px(context, 4);
                } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                    outRect.left = DensityUtil.dip2px(context, 10);
                    outRect.right = DensityUtil.dip2px(context, 10);
                } else if (parent.getChildAdapterPosition(view) % 3 == 2) {
                    outRect.left = DensityUtil.dip2px(context, 4);
                    outRect.right = DensityUtil.dip2px(context, 16);
                }
            }
        }
    }

    @Override
    protected void loadData() {
        // Requests the bot list with the arguments 0 and 30; the response is handled by
        // showJsonResult.
        NetworkRequest request = ApiUrls.getBotList(0, 30);
        presenter.sendRequest(request, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setPadding2(0, getResources().getDimensionPixelSize(R.dimen.frg_margin_top), 0, 0);
        // When the main screen opens on this page, the page view is logged here. Otherwise loading
        // is delayed and setUserVisibleHint logs the view when the page is shown.
        if (MainActivity.startPage == 0) {
            MobclickAgent.onEvent(context, "pv_friend");
        }
    }

    /**
     * Runs on the main thread. Nothing happens when the event's bot is already first in the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMsg(BotChangedEvent event) {
        Bot lastBot = event.getBot();
        if (lastBot != null && (adapter2 == null || adapter2.getAllData().isEmpty()
                || lastBot.getId() != adapter2.getItem(0).getId())) {
            // The bot is saved before the adapter check, so a later first load can still move it
            // to the front through moveLastChatBotToTop.
            Prefs.putString("last_chat_robot_key", JSON.toJSONString(lastBot));
            if (adapter2 == null) return;
            List<Bot> arrayList = adapter2.getAllData();
            Bot foundBot = null;
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).getId() == lastBot.getId()) {
                    // With items [3,8], bot 8 gives [8,3]. A bot not in the list is inserted at
                    // the front, so bot 4 gives [4,3,8].
                    foundBot = arrayList.remove(i);
                    break;
                }
            }
            if (foundBot != null) {
                arrayList.add(0, foundBot);
            } else {
                arrayList.add(0, lastBot);
            }
            // The reordered list is handed back to the adapter.
            adapter2.replaceAll(arrayList);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // context can be null before the fragment is attached, so the event is logged only
            // when it is set.
            if (context != null)
                MobclickAgent.onEvent(context, "pv_friend");
        }
    }

    @Override
    protected boolean isDelayLoadEnabled() {
        // Delayed loading is on whenever the main screen did not start on page 0.
        return MainActivity.startPage != 0;
    }
}
