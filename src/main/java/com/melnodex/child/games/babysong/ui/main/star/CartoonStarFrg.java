/*
 * Shows a paged grid of cartoon stars, opening a chat-bot list or a video album list when a cell
 * is tapped. showJsonResult parses each JSON page into CartoonStar objects and appends them
 * unchanged to allStars. On the first load or a reload, the page is reordered so that recent
 * history stars come first, and a bot entry is prepended. Later pages only have their history
 * stars removed. History add and delete events only raise historyChanged, and onResume then
 * rebuilds the whole list from allStars. Bot change events patch the first cell directly.
 */
package com.melnodex.child.games.babysong.ui.main.star;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.wildfirechat.melnodex.Bot;

import com.melnodex.base.utils.Prefs;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.CartoonStar;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.LoadableFragment;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import com.melnodex.child.games.babysong.ui.nchat.RobListActivity;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.events.BotChangedEvent;
import com.melnodex.child.story.messagemgr.events.HistoryEvents;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.core.utils.JsonUtils2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CartoonStarFrg extends LoadableFragment {
    public static final String TAG = CartoonStarFrg.class.getSimpleName();

    /**
     * Tells the album screen whether the star was opened from a history entry (FR_STAR_HIS) or
     * from a regular entry (FR_STAR).
     */
    public static final String FR_STAR = "cartoon_star";
    public static final String FR_STAR_HIS = "cartoon_star_his";


    /**
     * Stays null until the first page arrives. Its null-ness marks the first load and makes the
     * event handlers ignore events that come before it.
     */
    private StarGridAdapter adapter3;
    /**
     * Every star received so far, kept in server order, because later reordering acts on the page
     * list and not on this copy. onResume rebuilds the grid from it.
     */
    private List<CartoonStar> allStars = new ArrayList<>();
    /**
     * At most two distinct recent history stars, filled by loadHistory and matched by id in
     * markHistory.
     */
    private List<CartoonStar> historyStars = new ArrayList<>();
    private boolean historyChanged = false;

    /**
     * The last bot shown. Its value is kept across reloads, and onResume puts it back in front of
     * the rebuilt list.
     */
    private Bot bot = null;

    /**
     * Queries the database only while historyStars is empty, so later calls reuse the cached
     * history. The list is reordered in place and the same list object is returned.
     */
    private List<CartoonStar> withHistory(List<CartoonStar> stars) {
        if (historyStars.size() == 0) {
            loadHistory();
        }
        markHistory(stars, true);
        return stars;
    }

    private void addBotEntry(List<CartoonStar> stars, JSONObject json, String cndHost) {
        // A bot saved in preferences takes priority over the "bot" object in the response. If
        // neither is present, the field keeps any earlier bot, and that bot is still prepended.
        String lastRobotStr = Prefs.getString("last_chat_robot_key");
        if (!TextUtils.isEmpty(lastRobotStr)) {
            bot = JsonUtils.getObject(lastRobotStr, Bot.class);
        } else {
            JSONObject botJson = JsonUtils2.getJSONObject(json, "bot");
            if (botJson != null) {
                String name = JsonUtils2.getString(botJson, "name", "");
                String starpic = JsonUtils2.getString(botJson, "starpic", "");
                // A non-empty relative picture path is prefixed with the CDN host, so host H and
                // path p become H + p. An empty path stays empty.
                if (!TextUtils.isEmpty(starpic)) {
                    starpic = cndHost + starpic;
                }
                bot = new Bot();
                bot.setName(name);
                bot.setStarpic(starpic);
            }
        }
        if (bot != null) {
            stars.add(0, toBotStar(bot));
        }
    }

    /**
     * Setting isBot makes markHistory skip this entry, routes a tap to the bot list, and shows the
     * chat tag instead of the history tag.
     */
    private CartoonStar toBotStar(Bot bot) {
        CartoonStar botStar = new CartoonStar();
        botStar.isBot = true;
        botStar.pic = bot.getStarpic();
        botStar.name = bot.getName();
        botStar.id = bot.getId();
        return botStar;
    }

    /**
     * Insets cells by column, where the column is the adapter position modulo the span count (4 on
     * a tablet, 3 otherwise). The first row gets a 10dp top inset and every other row gets 20dp.
     * Each column's left and right insets add up to the same total: 16+2.5, 11.5+7, 7+11.5 and
     * 2.5+16 are each 18.5dp on a tablet, and 16+4, 10+10 and 4+16 are each 20dp on a phone. Equal
     * totals keep the cells the same width.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
           if(DensityUtil.isPad()){
               if (parent.getChildAdapterPosition(view) < 4) {
                   outRect.top = DensityUtil.dip2px(context, 10);
               } else {
                   outRect.top = DensityUtil.dip2px(context, 20);
               }
               int finalRem4 = parent.getChildAdapterPosition(view) % 4;
               if (finalRem4 == 0) {
                   outRect.left = DensityUtil.dip2px(context, 16);
                   outRect.right = DensityUtil.dip2px(context, 2.5f);
               }else if( finalRem4 == 1){
                   outRect.left = DensityUtil.dip2px(context, 11.5f);
                   outRect.right = DensityUtil.dip2px(context, 7);
               }else if(finalRem4 == 2){
                   outRect.left = DensityUtil.dip2px(context, 7);
                   outRect.right = DensityUtil.dip2px(context, 11.5f);
               } else {
                   outRect.left = DensityUtil.dip2px(context, 2.5f);
                   outRect.right = DensityUtil.dip2px(context, 16);
               }
           }else {
               if (parent.getChildAdapterPosition(view) < 3) {
                   outRect.top = DensityUtil.dip2px(context, 10);
               } else {
                   outRect.top = DensityUtil.dip2px(context, 20);
               }
               int finalRem4 = parent.getChildAdapterPosition(view)%3;
               if (finalRem4 == 0) {
                   outRect.left = DensityUtil.dip2px(context, 16);
                   outRect.right = DensityUtil.dip2px(context, 4);
               }else if( finalRem4 == 1){
                   outRect.left = DensityUtil.dip2px(context, 10);
                   outRect.right = DensityUtil.dip2px(context, 10);
               } else if (finalRem4 == 2) {
                   outRect.left = DensityUtil.dip2px(context, 4);
                   outRect.right = DensityUtil.dip2px(context, 16);
               }
           }
        }
    }

    /**
     * 标记历史；topHis 为 true 时将历史排序到最前面，否则只从列表中移除
     */
    private List<CartoonStar> markHistory(List<CartoonStar> stars, boolean topHis) {
        // For each history star in turn, the first non-bot star with the same id is taken out of
        // the list, flagged isHis and collected, so the collected stars follow history order. For
        // example, with stars [A1, B2, C3] and history [C3, A1], topHis gives [C3, A1, B2], and
        // false gives [B2].
        List<CartoonStar> his = new ArrayList<>();
        Log.i("CartoonStar", historyStars.size() + "  " + stars.size());
        if (historyStars.size() > 0) {
            for (int i = 0; i < historyStars.size(); i++) {
                for (int j = 0; j < stars.size(); j++) {
                    if (stars.get(j).isBot) {
                        continue;
                    }
                    if (stars.get(j).id == historyStars.get(i).id) {
                        CartoonStar hisStar = stars.remove(j);
                        Log.i("CartoonStar2222222",hisStar.id+"");
                        hisStar.isHis = true;
                        his.add(hisStar);
                        // Stops after the first match, so only one copy of a duplicated id is
                        // taken out for each history entry.
                        break;
                    }
                }
            }
        }

        if (topHis && his.size() > 0) {
            stars.addAll(0, his);
        }

        return stars;
    }

    /**
     * 加载看过的卡通形象历史
     */
    private void loadHistory() {
        // Reads up to 10 history records for this root id and keeps the first two distinct ids.
        // For example, ids 5, 5, 8, 9 give [5, 8].
        historyStars.clear();

        List<CommonBean> list = DbManager.getInstance().getHistoryDao().queryHistoryByRoot(rootId,10);
        if(list!=null&&list.size()>0){
            for (int i = 0; i < list.size(); i++) {
                boolean contained = false;
                for (int j = 0; j < historyStars.size(); j++) {
                    int id = 0;
                    // A strId that is not numeric compares as id 0.
                    try{
                        id = Integer.parseInt(list.get(i).strId);
                    }catch (Exception e){
                    }
                    if(historyStars.get(j).id == id){
                        contained = true;
                        break;
                    }
                }
                if(!contained){
                    CartoonStar star = CartoonStar.fromCommonBean(list.get(i));
                    star.isHis = true;
                    historyStars.add(star);
                    if(historyStars.size()>=2){
                        break;
                    }
                }
            }
        }
    }

    public static CartoonStarFrg newInstance() {
        final Bundle args = new Bundle();
        args.putInt("root_id", 49);
        final CartoonStarFrg fragment = new CartoonStarFrg();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reload clears both the adapter and allStars, so a refreshed first page replaces the old
     * content instead of being appended to it.
     */
    @Override
    public void showJsonResult(JSONObject json, boolean reload) {
        BaseModel model = JsonUtils.parseBaseModel(json.toString(), CartoonStar.class);
        if(reload){
            if(adapter3!=null){
                adapter3.clear();
            }
            allStars.clear();
        }
        allStars.addAll(model.list.data);
        // Only the first page (or a reloaded one) gets history moved to the top and a bot entry.
        // Later pages have history stars stripped out so they do not appear a second time lower in
        // the grid.
        if (adapter3 == null || reload) {//第一次加载，或者重新加载
            withHistory(model.list.data);
            addBotEntry(model.list.data, json, model.cdnhost);
        } else {
            markHistory(model.list.data ,false);
        }

        if (adapter3 == null) {
            adapter3 = new StarGridAdapter(context, model.list.data);
            // The span count must match the one SpaceItemDecoration assumes, which is 4 on a
            // tablet and 3 otherwise.
            int spanCount = DensityUtil.isPad()?4:3;
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(new SpaceItemDecoration());
            gridLayoutManager.setSpanSizeLookup(adapter3.getSpanSizeLookup(DensityUtil.isPad()?4:3));
            recyclerView.setAdapter(adapter3);
            setupAdapter(adapter3);
            adapter3.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    CartoonStar star = adapter3.getItem(position);
                    // A bot cell opens the bot list. Any other cell becomes a VideoAlbum tagged
                    // with the path id, the root id and the entry origin.
                    if (star.isBot) {
                        RobListActivity.start(getActivity(), "cartoonstar", rootId);
                    } else {
                        VideoAlbum album = star.toVideoAlbum();
                        Intent intent = new Intent(context, AlbumListActivity.class);
                        album.pathid = "" + pathId;
                        album.rootid = rootId;
                        album.from = star.isHis ? FR_STAR_HIS : FR_STAR;
                        intent.putExtra("videoAlbum", album);
                        startActivity(intent);
                    }
                }
            });
        } else {
            adapter3.addAll(model.list.data);
        }
        // Once the server reports no more pages, stopMore is called so no further page is loaded.
        if (!model.list.hasmore) {
            adapter3.stopMore();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int top = getResources().getDimensionPixelSize(R.dimen.frg_margin_top);
        setPadding2(0,top ,0 ,0);

        // Logs the page-view event on creation only when MainActivity.startPage is 3. In other
        // cases setUserVisibleHint logs it when the page becomes visible.
        if(MainActivity.startPage==3) {
            MobclickAgent.onEvent(context, "pv_star");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(HistoryEvents.HistoryAddedEvent stateEvent) {
        // Only history added under root 49 marks the list as stale, while any deletion does. The
        // rebuild itself waits until onResume.
        if(adapter3!=null&&stateEvent!=null&&stateEvent.getBean()!=null&&stateEvent.getBean().rootId==49){
            historyChanged = true;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelHis(HistoryEvents.HistoryDeletedEvent stateEvent) {
        if(adapter3!=null&&stateEvent!=null){
            historyChanged = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMsg(BotChangedEvent botEvent) {
        Bot newBot = botEvent.getBot();
        // An empty adapter is skipped. An existing bot cell is replaced only when the id differs,
        // and if the first cell is not a bot the new bot is inserted in front.
        if (newBot != null && adapter3 != null && adapter3.getCount() != 0) {
            CartoonStar firstStar = adapter3.getItem(0);
            if (firstStar.isBot) {
                if (firstStar.id != newBot.getId()) {
                    this.bot = newBot;
                    CartoonStar botStar = toBotStar(newBot);
                    adapter3.update(botStar, 0);
                }
            } else {
                this.bot = newBot;
                CartoonStar botStar = toBotStar(newBot);
                adapter3.insert(botStar, 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the isHis flags that markHistory left on the shared star objects, then reorders a
        // copy of allStars so the server order is kept. The bot goes back in front and all adapter
        // content is replaced at once.
        if(historyChanged){
            loadHistory();
            for(int i =0;i<allStars.size();i++){
                allStars.get(i).isHis = false;
            }
            List<CartoonStar> stars = withHistory(new ArrayList<>(allStars));
            if(bot!=null){
                stars.add(0, toBotStar(bot));
            }
            adapter3.replaceAll(stars);
            historyChanged = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The event is logged only once a context is available.
        if (isVisibleToUser) {
            if(context!=null) {
                MobclickAgent.onEvent(context, "pv_star");
            }
        }
    }


    /**
     * Keeps the list it is given as its data and inflates the same star grid cell layout as
     * CartoonStarAdapter.
     */
    private class StarGridAdapter extends RecyclerArrayAdapter<CartoonStar> {
        public StarGridAdapter(Context context, List<CartoonStar> datas) {
            super(context, datas);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(CartoonStarFrg.this.context).inflate(R.layout.item_gridview_star, parent,
                    false);
            StarViewHolder holder = new StarViewHolder(itemView);
            return holder;
        }
    }

    private class StarViewHolder extends BaseViewHolder<CartoonStar> {

        /**
         * These initializers run after super(itemView) returns, so findView can already search the
         * item view.
         */
        public ImageView coverImage = (ImageView) findView(R.id.iv_cover);
        public TextView nameView = (TextView) findView(R.id.item_title);
        public ImageView historyTag = (ImageView) findView(R.id.iv_his);
        public ImageView chatTag = (ImageView) findView(R.id.iv_chat_tag);

        public StarViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(CartoonStar data) {
            // Glide shows the default story drawable until the picture loads, including when pic
            // is empty.
            com.bumptech.glide.Glide.with(CartoonStarFrg.this.context).load(data.pic)
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.default_story)).into(coverImage);
            nameView.setText(data.name);
            // Both tags are set on every bind because holders are reused. A bot never shows the
            // history tag.
            if (data.isBot) {
                historyTag.setVisibility(View.GONE);
                chatTag.setVisibility(View.VISIBLE);
            } else {
                historyTag.setVisibility(data.isHis ? View.VISIBLE : View.GONE);
                chatTag.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected boolean isDelayLoadEnabled() {
        // Delayed loading is switched off when MainActivity.startPage is 3.
        return MainActivity.startPage != 3;
    }

}
