/*
 * Builds the suggestion area of a search screen: a RecyclerView whose header holds the saved
 * search history chips, hot keyword tags and a grid of stars. init must run first; it creates the
 * adapter, inflates the header and loads history from Prefs. parseHotkeys later fills the tags and
 * star grid from server JSON and keeps the star list for the separate empty-result grid, which is
 * wired by calling bindEmptyStarGrid before setupEmptyStars. addHistory keeps at most eight recent
 * keywords, newest first, persisted as one '|'-joined string. A static keyword shared by all
 * instances is set through setCurrentKeyword and read by encodeKeyword.
 */
package com.melnodex.child.story.ui.frg;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.base.utils.Prefs;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.search.SearchHotkeyAdapter;
import com.melnodex.child.story.ui.adapter.search.SearchHotkeyItem;
import com.melnodex.child.story.ui.adapter.search.SimpleHotkeyAdapter;
import com.melnodex.child.story.ui.util.ConfirmDialogs;
import com.melnodex.child.story.ui.view.CustomFlowLayout;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchHotkeyView {
    private static final String TAG = "c";

    private Activity activity;

    private Group historyGroup;
    private CustomFlowLayout flowLayout;

    private RecyclerView hotkeyRecycler;
    private GridView starGrid;
    private GridView emptyStarGrid;

    /**
     * Prefs key holding the whole history as one '|'-separated string; loadHistory reads it,
     * addHistory writes it and clearHistory removes it.
     */
    private static String historyKey = "key_history_keyword";

    private HotkeyClickListener hotkeyListener;

    private SearchHotkeyAdapter searchAdapter;
    private SimpleHotkeyAdapter hotkeyAdapter;
    /**
     * Item list handed to searchAdapter; this class itself only adds a header view to that
     * adapter.
     */
    private ArrayList<SearchHotkeyItem> searchItems = new ArrayList<>();
    /**
     * Recent keywords, newest at index 0, capped at eight entries by addHistory.
     */
    private PagedList<String> historyList = new PagedList<>();
    /**
     * Star list from the last parseHotkeys call; until then it is null, and StarAdapter reports a
     * count of 0 for it.
     */
    private List<CommonBean> emptyStarList;

    /**
     * Empties the list, redraws the chips and deletes the stored string so the next loadHistory
     * finds nothing; the caller still has to hide the header group, as the confirm handler does.
     */
    private void clearHistory() {
        historyList.clear();
        hotkeyAdapter.notifyDataSetChanged();
        Prefs.remove(historyKey);
    }

    /**
     * Static so the static encodeKeyword can read it; it is shared by every instance.
     */
    private static String currentKeyword;


    /**
     * The argument only decides whether to encode; the encoded text is always currentKeyword.
     * Example: with currentKeyword "a b", keyword "search" gives "a+b", while "search_audio" gives
     * "". An empty currentKeyword or an encoding failure also gives "".
     */
    public static String encodeKeyword(String keyword) {
        boolean isSearch = isSearchKeyword(keyword);
        if (isSearch && !TextUtils.isEmpty(currentKeyword)) {
            try {
                return URLEncoder.encode(currentKeyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * The header is inflated without a parent and added to searchAdapter, so searchAdapter must
     * already exist; it also stores flowLayout and starGrid, which parseHotkeys needs later.
     */
    private void initHeader() {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_search_hot_header, null);
        bindHeaderViews(view);
        flowLayout = view.findViewById(R.id.v_cus_flow_layout);
        starGrid = view.findViewById(R.id.gv_star);
        searchAdapter.addHeaderView(view);
    }

    /**
     * Case-sensitive checks: "search" passes, "search_video" and "audio_search" fail, and null or
     * empty fails.
     */
    private static boolean isSearchKeyword(String keyword) {
        return !TextUtils.isEmpty(keyword)
                && keyword.contains("search") && !keyword.contains("audio") && !keyword.contains("video");
    }

    private void bindHeaderViews(View view) {
        historyGroup = view.findViewById(R.id.group_his);
        View ivDel = view.findViewById(R.id.iv_his_del);
        // The delete icon opens a confirmation dialog; only confirm clears the history, and cancel
        // leaves it untouched.
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialogs.showConfirmDialog(activity, activity.getResources().getString(R.string.search_his_del), activity.getResources().getString(R.string.search_his_del_cancel), activity.getResources().getString(R.string.search_his_del_confirm), false,
                        new ConfirmDialogs.ConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                clearHistory();
                                refreshHistoryVisibility();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.rv_his);
        // Flexbox wraps the chips onto new lines, left-aligned and vertically centered.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(activity);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayoutManager.setAlignItems(AlignItems.CENTER);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        hotkeyAdapter = new SimpleHotkeyAdapter(activity);
        recyclerView.setAdapter(hotkeyAdapter);
        // History is loaded before appendItems below, so stored keywords appear on first display.
        loadHistory();
        hotkeyAdapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                String title = (String) hotkeyAdapter.getItem(position);
                if (null != hotkeyListener) {
                    // History chips report their text with reason 31; nothing happens when no
                    // listener was given.
                    hotkeyListener.onHotkeyClick(title, 31, v);
                }
            }
        });
        hotkeyAdapter.appendItems(historyList);
        refreshHistoryVisibility();
    }

    /**
     * split takes a regex, so the bar is escaped to split on a literal '|'. Entries are appended
     * to the current list, so a second call duplicates them; a keyword that itself contained '|'
     * comes back as separate entries.
     */
    private void loadHistory() {
        String his = Prefs.getString(historyKey, "");
        if (!StringUtils.isEmpty(his)) {
            String[] array = his.split("\\|");
            for (String s : array) {
                historyList.add(s);
            }
        }
    }

    /**
     * The history group is shown only when there is at least one entry.
     */
    private void refreshHistoryVisibility() {
        if (null != historyList && historyList.size() > 0) {
            historyGroup.setVisibility(View.VISIBLE);
        } else {
            historyGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Each hotkey gets its own inflated tag appended to flowLayout; existing tags are not removed,
     * so a second parseHotkeys call adds its tags after the first set.
     */
    private void addHotkeyTags(ArrayList<String> hotkeys) {
        for (String s : hotkeys) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_flex_search, null);
            TextView textView = (TextView) viewGroup.findViewById(R.id.tv);
            textView.setText(s);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read back from the view at click time and sent with reason 29.
                    String hotkey = textView.getText().toString();
                    if (null != hotkeyListener) {
                        hotkeyListener.onHotkeyClick(hotkey, 29, v);
                    }
                }
            });
            flowLayout.addView(viewGroup);
        }
    }

    private void setupStarGrid(PagedList<CommonBean> stars) {
        StarAdapter starAdapter = new StarAdapter(stars);
        starGrid.setAdapter(starAdapter);

        // Clicking a star converts it to a VideoAlbum, sets pathid "7", rootid 7 and from
        // "search_star", and opens AlbumListActivity with it as the "videoAlbum" extra.
        starGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoAlbum star = VideoAlbum.fromCommonBean(stars.get(position));
                Intent i = new Intent(activity, AlbumListActivity.class);
                star.pathid = "7";
                star.rootid = 7;
                star.from = "search_star";
                star.isFromStar = true;
                i.putExtra("videoAlbum", star);
                activity.startActivity(i);
            }
        });
    }

    /**
     * Returns 4 when "hotkey" is missing, 3 when its JSON parses to null (for example the literal
     * null), and 2 otherwise. If Gson throws, hotkeyList keeps its empty initial list, so no tags
     * are added but the stars are still shown and 2 is returned.
     */
    public int parseHotkeys(JSONObject root) {
        if (!root.has("hotkey")) {
            return 4;
        }

        ArrayList<String> hotkeyList = new ArrayList<>();
        try {
            hotkeyList = GsonHelper.getGson().fromJson(root.getString("hotkey"),
                    new TypeToken<List<String>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hotkeyList == null) {
            return 3;
        }

        // A missing "cdnhost" falls back to "" for the parser factory.
        String cdnHost = JsonUtils2.getString(root, "cdnhost", "");
        PagedList<CommonBean> staList = new ListParser<CommonBean>().parse(root, "star",
                ParserFactory.create(cdnHost), null,
                new callback.Callback2<CommonBean>() {
                    @Override
                    public CommonBean onResult(CommonBean commonBean, Object o) {
                        return commonBean;
                    }
                });
        // The same list also feeds setupEmptyStars later; notifyDataSetChanged redraws the header
        // before the new tags and grid are filled.
        emptyStarList = staList;
        searchAdapter.notifyDataSetChanged();
        addHotkeyTags(hotkeyList);
        setupStarGrid(staList);

        return 2;
    }

    /**
     * Must be called before any other instance method. The adapter is created before initHeader
     * because initHeader adds its header to it; the grid layout uses six spans.
     */
    public void init(ViewGroup viewGroup, Activity activity, HotkeyClickListener listener) {
        this.activity = activity;
        this.hotkeyListener = listener;
        hotkeyRecycler = (RecyclerView) viewGroup.findViewById(R.id.rv);
        searchAdapter = new SearchHotkeyAdapter(searchItems);
        searchAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SearchHotkeyItem item = (SearchHotkeyItem) adapter.getItem(position);
            }
        });

        hotkeyRecycler.setLayoutManager(new GridLayoutManager(activity, 6));
        hotkeyRecycler.setAdapter(searchAdapter);
        initHeader();
    }

    /**
     * Removing first moves a repeated keyword to the front instead of duplicating it. Example:
     * ["a","b"] plus "b" becomes ["b","a"]; with eight entries a new keyword makes nine and index
     * 8, the oldest, is dropped.
     */
    public void addHistory(String keyword) {
        historyList.remove(keyword);
        historyList.add(0, keyword);
        if (historyList.size() > 8) {
            historyList.remove(8);
        }
        // The adapter is given the same list instance that is mutated here.
        hotkeyAdapter.setItems(historyList);
        // Joins entries with '|' and no trailing bar, e.g. ["b","a"] is stored as "b|a".
        String history = "";
        for (int i = 0; i < historyList.size(); i++) {
            if (i != historyList.size() - 1) {
                history += historyList.get(i) + "|";
            } else {
                history += historyList.get(i);
            }
        }
        Prefs.putString(historyKey, history);
        refreshHistoryVisibility();
    }

    /**
     * Needs bindEmptyStarGrid first, or emptyStarGrid is null; before any parseHotkeys call the
     * grid is empty. Clicks behave like the header grid but tag the album with from
     * "search_empty_star".
     */
    public void setupEmptyStars() {
        StarAdapter starAdapter = new StarAdapter(emptyStarList);
        emptyStarGrid.setAdapter(starAdapter);

        emptyStarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoAlbum star = VideoAlbum.fromCommonBean(emptyStarList.get(position));
                Intent i = new Intent(activity, AlbumListActivity.class);
                star.pathid = "7";
                star.rootid = 7;
                star.from = "search_empty_star";
                star.isFromStar = true;
                i.putExtra("videoAlbum", star);
                activity.startActivity(i);
            }
        });
    }

    public static void setCurrentKeyword(String currentSearchKey) {
        SearchHotkeyView.currentKeyword = currentSearchKey;
    }

    /**
     * Looks up gv_star in the given view, which is separate from the header that holds starGrid.
     */
    public void bindEmptyStarGrid(View view) {
        emptyStarGrid = view.findViewById(R.id.gv_star);
    }

    /**
     * The reason is 31 for a history chip and 29 for a hotkey tag.
     */
    public interface HotkeyClickListener {
        void onHotkeyClick(String key, int reason, View view);
    }

    /**
     * Inflates a fresh row for each position without reusing convertView and loads the image with
     * Glide behind a placeholder. getItem returns null and every id is 0, so the click handlers
     * index their lists directly.
     */
    private class StarAdapter extends BaseAdapter {
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.item_game_head, viewGroup, false);
            ImageView ivItem = (ImageView) itemView.findViewById(R.id.iv_classify);
            TextView tvItem = (TextView) itemView.findViewById(R.id.tv_classify);
            tvItem.setText(stars.get(i).name);
            Glide.with(activity).load(stars.get(i).imgUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.default_album))
                    .into((ImageView) ivItem);
            return itemView;
        }

        private List<CommonBean> stars;

        public StarAdapter(List<CommonBean> stars) {
            this.stars = stars;
        }

        @Override
        public int getCount() {
            return stars == null ? 0 : stars.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
