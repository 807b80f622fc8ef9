/*
 * Binds SearchItem rows for the search results grid, building every row view in code rather than
 * from layouts. getDefItemViewType returns the item's type, onCreateDefViewHolder builds a view
 * for that type with fixed view ids, and convert fills those same ids, so a type's ids must agree
 * in both places. Chip taps in the star and tip strips go straight to the hot-key listener, while
 * card, button and more-link taps are registered through BaseQuickAdapter's child click mechanism.
 * The keyword from setKeyword is the only state read during binding, where it colours titles.
 */
package com.melnodex.child.story.ui.adapter.search;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.SearchHotkeyView;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;

import java.util.List;

/**
 * Search results in a 6-span grid: section headers, a row of stars and keyword tips (taps search
 * again through the hot-key listener), and result cards (3 album children per row, other cards
 * full width). Card taps go to the OnItemChildClickListener with the tapped view: the card itself
 * (v_container) and only the buttons that SearchResultFrgN's handler for the type serves: the
 * download button (download_btn) for type 16, the open text for types 2, 3 and 4 and the download
 * text for types 3 and 4. The other types act on any tap of the card.
 */
public class SearchResultAdapter extends BaseQuickAdapter<SearchItem, BaseViewHolder> {
    /**
     * Serves both as the Context for every created view and as the source of display density for
     * dp.
     */
    private final Activity activity;
    /**
     * May be null, in which case chips ignore taps.
     */
    private final SearchHotkeyView.HotkeyClickListener hotkeyListener;
    private String keyword;
    private int searchSource;

    public SearchResultAdapter(List<SearchItem> data, Activity activity, SearchHotkeyView.HotkeyClickListener listener) {
        super(data);
        this.activity = activity;
        this.hotkeyListener = listener;
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager manager, int position) {
                // Album children take 2 spans and everything else takes the whole row, e.g. with 6
                // spans three children share a row; a null item also takes the full row.
                return getItem(position) != null && getItem(position).getType() == SearchItem.TYPE_ALBUM_CHILD ? 2 : manager.getSpanCount();
            }
        });
    }

    /** The keyword is highlighted in result titles. */
    public void setKeyword(String keyword, int searchSource) {
        // highlight reads this during convert, so the keyword only affects rows bound after this
        // call.
        this.keyword = keyword;
        this.searchSource = searchSource;
    }

    @Override
    protected int getDefItemViewType(int position) {
        SearchItem item = getItem(position);
        // A null item falls back to the header type.
        return item == null ? SearchItem.TYPE_HEADER : item.getType();
    }

    private int dp(float v) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 7dp at density 1.5 is
        // 10.5 and becomes 11.
        return (int) (v * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        LinearLayout root = new LinearLayout(activity);
        // RecyclerView layout params let the root serve as the item view; the 12dp side padding
        // and 6dp vertical padding apply to every type.
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setPadding(dp(12), dp(6), dp(12), dp(6));
        root.setGravity(Gravity.CENTER_VERTICAL);
        // Star rows and tip rows share one layout: a horizontally scrolling strip that convert
        // fills with chips.
        if (viewType == SearchItem.TYPE_STARS || viewType == SearchItem.TYPE_KEY_TIPS) {
            HorizontalScrollView scroll = new HorizontalScrollView(activity);
            LinearLayout strip = new LinearLayout(activity);
            // The strip has no id, so convert finds it again by this tag.
            strip.setTag("strip");
            scroll.addView(strip);
            root.addView(scroll);
        } else if (viewType == SearchItem.TYPE_HEADER || viewType == SearchItem.TYPE_MORE_HEADER) {
            TextView title = new TextView(activity);
            title.setId(R.id.tv_title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Zero width with weight 1 gives the title the leftover width, which pushes the more
            // link to the end.
            root.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            if (viewType == SearchItem.TYPE_MORE_HEADER) {
                TextView more = new TextView(activity);
                more.setId(R.id.add_more);
                root.addView(more);
            }
        } else {
            // Every other type is a card whose root carries v_container, so a tap anywhere on it
            // can reach the child click listener.
            boolean cell = viewType == SearchItem.TYPE_ALBUM_CHILD;
            root.setId(R.id.v_container);
            // Album children stack the cover over the title to fit a 2-span cell; other cards lay
            // the cover, title and buttons side by side.
            root.setOrientation(cell ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            ImageView cover = new ImageView(activity);
            cover.setId(R.id.iv_cover);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Children get a full-width cover 80dp tall, and other cards get a 64dp square.
            root.addView(cover, new LinearLayout.LayoutParams(cell ? ViewGroup.LayoutParams.MATCH_PARENT : dp(64), dp(cell ? 80 : 64)));
            TextView title = new TextView(activity);
            title.setId(R.id.tv_title);
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setPadding(cell ? 0 : dp(8), 0, 0, 0);
            root.addView(title, cell ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            // Only types 2, 3 and 4 get an open text, and only 3 and 4 get a download text,
            // matching the buttons that convert registers.
            if (viewType == 2 || viewType == 3 || viewType == 4) {
                TextView open = new TextView(activity);
                open.setId(R.id.tv_open);
                open.setText("打开");
                open.setPadding(dp(8), dp(8), dp(8), dp(8));
                root.addView(open);
            }
            if (viewType == 3 || viewType == 4) {
                TextView down = new TextView(activity);
                down.setId(R.id.tv_down);
                down.setText("下载");
                down.setPadding(dp(8), dp(8), dp(8), dp(8));
                root.addView(down);
            } else if (viewType == 16) {
                ImageView download = new ImageView(activity);
                download.setId(R.id.download_btn);
                download.setScaleType(ImageView.ScaleType.CENTER);
                root.addView(download, new LinearLayout.LayoutParams(dp(40), dp(40)));
            }
        }
        return createBaseViewHolder(root);
    }

    @Override
    protected void convert(BaseViewHolder helper, final SearchItem item) {
        // Headers and strips return early, and the rest of the method binds cards.
        int type = item.getType();
        if (type == SearchItem.TYPE_HEADER || type == SearchItem.TYPE_MORE_HEADER) {
            helper.setText(R.id.tv_title, item.getTitle());
            if (type == SearchItem.TYPE_MORE_HEADER) {
                helper.setText(R.id.add_more, item.getMoreText());
                // Registers the more link so its taps reach the child click listener with this
                // header's position.
                helper.addOnClickListener(R.id.add_more);
            }
            return;
        }
        if (type == SearchItem.TYPE_STARS || type == SearchItem.TYPE_KEY_TIPS) {
            LinearLayout strip = helper.itemView.findViewWithTag("strip");
            // Recycled holders still hold their old chips, so the strip is emptied before new ones
            // are added.
            strip.removeAllViews();
            if (type == SearchItem.TYPE_STARS) {
                for (CommonBean star : item.getBeans()) {
                    // Star chips pass 29 and tip chips pass 32 as the reason, which lets the
                    // hot-key listener tell them apart.
                    addChip(strip, star.name, 29);
                }
            } else {
                for (String tip : item.getTips()) {
                    addChip(strip, tip, 32);
                }
            }
            return;
        }
        CommonBean bean = item.getBean();
        // Cards need a bean; without one nothing is bound.
        if (bean == null) {
            return;
        }
        ((TextView) helper.getView(R.id.tv_title)).setText(highlight(bean.name));
        // The cover falls back in order from imgUrl to coverUrl to pic, each of the first two
        // skipped when null or empty; pic is used even when empty.
        String cover = !TextUtils.isEmpty(bean.imgUrl) ? bean.imgUrl : !TextUtils.isEmpty(bean.coverUrl) ? bean.coverUrl : bean.pic;
        ImageLoader.getInstance().display((ImageView) helper.getView(R.id.iv_cover), cover, ImageLoader.options(R.drawable.default_album, 4));
        helper.addOnClickListener(R.id.v_container);
        // Types 2 to 4 register the open and download texts, type 16 registers its icon, and any
        // other card registers only the container above.
        if (type == 2 || type == 3 || type == 4) {
            helper.addOnClickListener(R.id.tv_open, R.id.tv_down);
        } else if (type == 16) {
            // A set bit 0 in banList hides the download icon.
            boolean banned = (bean.banList & 1) != 0;
            ImageView download = helper.getView(R.id.download_btn);
            download.setVisibility(banned ? View.GONE : View.VISIBLE);
            // downloadState 2 shows the downloaded icon, 1 the downloading icon, and any other
            // value the plain download icon.
            download.setImageResource(bean.downloadState == 2 ? R.drawable.icon_downloaded_dvideo
                    : bean.downloadState == 1 ? R.drawable.ic_state_downloading : R.drawable.icon_download);
            helper.addOnClickListener(R.id.download_btn);
        }
    }

    /**
     * Builds one tappable chip; the listener captures text and reason, so each chip reports its
     * own values together with the tapped view.
     */
    private void addChip(LinearLayout strip, final String text, final int reason) {
        TextView chip = new TextView(activity);
        chip.setText(text);
        chip.setPadding(dp(10), dp(6), dp(10), dp(6));
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hotkeyListener != null) {
                    hotkeyListener.onHotkeyClick(text, reason, v);
                }
            }
        });
        strip.addView(chip);
    }

    /**
     * Colours only the first case-sensitive match of the keyword, e.g. keyword cat in the cat hat
     * is spanned from 4 to 7; a null title gives empty text, and an empty or absent keyword
     * returns the plain title.
     */
    private CharSequence highlight(String title) {
        if (title == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword) || !title.contains(keyword)) {
            return title;
        }
        SpannableString s = new SpannableString(title);
        int at = title.indexOf(keyword);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
        // edge.
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#ff727f")), at, at + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
