/*
 * Adapter that orders positions as headers first, then the items of mObjects, then at most one
 * footer. Header view types count down from TYPE_HEADER_BASE, and the footer uses TYPE_FOOTER.
 * Item types come from getViewType and must stay away from both, or they would be taken for a
 * header or the footer. The footer's content follows status; while status is STATUS_MORE, binding
 * it asks the more listener for the next page once, until new data or resumeMore allows another
 * request. Every data method offsets its notify positions by the header count.
 */
package com.melnodex.child.story.ui.view.easyrecyclerview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list, with header views and a footer that shows "loading more",
 * "error, tap to retry" or "no more".
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Header types: the first header added gets -2000, the second -2001, and so on.
     */
    private static final int TYPE_FOOTER = -1000;
    private static final int TYPE_HEADER_BASE = -2000;
    /**
     * STATUS_NONE hides the footer through hasFooter; the other three choose what bindFooter
     * shows.
     */
    private static final int STATUS_NONE = 0, STATUS_MORE = 1, STATUS_ERROR = 2, STATUS_NO_MORE = 3;

    /**
     * onCreateView builds a header's view once for each holder; onBindView gets that same view on
     * every bind.
     */
    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** Told when the "loading more" footer comes into view (load the next page) or is tapped. */
    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    /** Told when the error footer is shown or tapped (a tap normally calls resumeMore). */
    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    /**
     * Owned copy of the constructor's list, so later changes to the caller's list do not show up
     * here.
     */
    protected final List<T> mObjects;
    private final Context context;
    private final List<ItemView> headers = new ArrayList<>();
    private final List<Integer> headerTypes = new ArrayList<>();
    /**
     * Only ever grows, so a removed header's type id is never given to a later header.
     */
    private int nextHeaderType;
    private OnItemClickListener itemClickListener;
    private OnMoreListener moreListener;
    private OnErrorListener errorListener;
    /**
     * Starts in the "more" state, so a footer appears as soon as a more listener is set and there
     * is data.
     */
    private int status = STATUS_MORE;
    /**
     * True once onMoreShow has been posted; it blocks repeat requests while the footer rebinds,
     * until addAll, add, clear or resumeMore resets it.
     */
    private boolean moreRequested;

    public RecyclerArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        this.context = context;
        this.mObjects = objects == null ? new ArrayList<T>() : new ArrayList<>(objects);
    }

    public abstract BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    public Context getContext() {
        return context;
    }

    // ---- data ----
    public void addAll(List<? extends T> list) {
        // Even a null or empty page clears moreRequested and refreshes. If status is still "more",
        // the footer then asks for a page again on its next bind; stopMore is how the end of the
        // data is marked.
        if (list != null && !list.isEmpty()) {
            mObjects.addAll(list);
        }
        moreRequested = false;
        notifyDataSetChanged();
    }

    public void add(T item) {
        mObjects.add(item);
        moreRequested = false;
        notifyDataSetChanged();
    }

    public void insert(T item, int index) {
        mObjects.add(index, item);
        // Adapter positions include the headers, e.g. with 2 headers, data index 3 is adapter
        // position 5.
        notifyItemInserted(headers.size() + index);
    }

    public void update(T item, int index) {
        mObjects.set(index, item);
        notifyItemChanged(headers.size() + index);
    }

    public void remove(T item) {
        // Removes only the first item that is equal to the given one; an item not in the list is
        // ignored.
        int index = mObjects.indexOf(item);
        if (index >= 0) {
            remove(index);
        }
    }

    public void remove(int index) {
        mObjects.remove(index);
        notifyItemRemoved(headers.size() + index);
    }

    public void clear() {
        mObjects.clear();
        // Also resets paging to "more", ready for a fresh first page. The list is now empty, so
        // the footer stays hidden until data comes back.
        status = STATUS_MORE;
        moreRequested = false;
        notifyDataSetChanged();
    }

    /** Replaces the whole list. */
    public void replaceAll(List<? extends T> list) {
        // Goes through addAll, so one notifyDataSetChanged covers both the clear and the add.
        // Unlike clear(), this keeps the current status.
        mObjects.clear();
        addAll(list);
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    public int getCount() {
        return mObjects.size();
    }

    public List<T> getAllData() {
        return new ArrayList<>(mObjects);
    }

    // ---- headers ----
    public void addHeader(ItemView view) {
        headers.add(view);
        // headerTypes stays parallel to headers: index i in both lists belongs to the same header.
        headerTypes.add(nextHeaderType++);
        notifyDataSetChanged();
    }

    public void removeHeader(ItemView view) {
        // Matches by equals; removing an unknown header still triggers a refresh.
        int index = headers.indexOf(view);
        if (index >= 0) {
            headers.remove(index);
            headerTypes.remove(index);
        }
        notifyDataSetChanged();
    }

    public void removeAllHeader() {
        headers.clear();
        headerTypes.clear();
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    // ---- more / error / no more ----
    public void setMoreListener(OnMoreListener listener) {
        moreListener = listener;
    }

    public void setErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** No further pages: the footer says so. */
    public void stopMore() {
        setStatus(STATUS_NO_MORE);
    }

    /** Paging failed: the footer offers a retry. */
    public void pauseMore() {
        // The error footer replaces the spinner. onErrorShow fires here, at the call, not when the
        // footer is next bound.
        setStatus(STATUS_ERROR);
        if (errorListener != null) {
            errorListener.onErrorShow();
        }
    }

    /** Paging goes on: the footer loads the next page when it comes into view. */
    public void resumeMore() {
        // Clears moreRequested first, so the next bind of the footer asks for a page again.
        moreRequested = false;
        setStatus(STATUS_MORE);
    }

    private void setStatus(int s) {
        status = s;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        // No footer without a more listener or while the list is empty. onMoreShow comes only from
        // the footer, so the first page into an empty list must be loaded by the caller.
        return moreListener != null && !mObjects.isEmpty() && status != STATUS_NONE;
    }

    /** Span lookup for a grid of maxCount columns: headers and the footer take a full row. */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(final int maxCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = getItemViewType(position);
                // Example with maxCount 3: headers (types at or below -2000) and the footer
                // (-1000) span all 3 columns, and other items span 1.
                return type == TYPE_FOOTER || type <= TYPE_HEADER_BASE ? maxCount : 1;
            }
        };
    }

    // ---- RecyclerView.Adapter ----
    @Override
    public int getItemCount() {
        // Example: 1 header, 10 items and a footer give 12 positions, with the footer at position
        // 11.
        return headers.size() + mObjects.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // Gives header i its own stored type id, so a header keeps its view type even after an
            // earlier header is removed.
            return TYPE_HEADER_BASE - headerTypes.get(position);
        }
        int dataPos = position - headers.size();
        // Any position past the data is the footer; getItemCount allows at most one such position.
        if (dataPos >= mObjects.size()) {
            return TYPE_FOOTER;
        }
        return getViewType(dataPos);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(footer);
        }
        if (viewType <= TYPE_HEADER_BASE) {
            // Reverses the type mapping: type -2001 gives id 1, and the index of id 1 in
            // headerTypes picks the header.
            ItemView header = headers.get(headerTypes.indexOf(TYPE_HEADER_BASE - viewType));
            View view = header.onCreateView(parent);
            return new BaseViewHolder(view);
        }
        final BaseViewHolder holder = onCreateItemViewHolder(parent, viewType);
        // The position is read when the click happens, since the holder may have moved since it
        // was created. Positions outside the data are ignored, e.g. NO_POSITION (-1) while the
        // list is changing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getBindingAdapterPosition() - headers.size();
                if (itemClickListener != null && pos >= 0 && pos < mObjects.size()) {
                    itemClickListener.onItemClick(pos);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_FOOTER) {
            bindFooter((FrameLayout) holder.itemView);
        } else if (type <= TYPE_HEADER_BASE) {
            headers.get(headerTypes.indexOf(TYPE_HEADER_BASE - type)).onBindView(holder.itemView);
        } else {
            // Item holders receive their data through setData, with the header count taken off the
            // position.
            holder.setData(getItem(position - headers.size()));
        }
    }

    private void bindFooter(FrameLayout footer) {
        // One footer holder is reused for every state, so its old content and click handler are
        // removed before each rebind.
        footer.removeAllViews();
        footer.setOnClickListener(null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // 12 dp of vertical padding, e.g. (int) 33.0 = 33 px at density 2.75.
        int pad = (int) (12 * footer.getResources().getDisplayMetrics().density);
        footer.setPadding(0, pad, 0, pad);
        if (status == STATUS_MORE) {
            footer.addView(new ProgressBar(footer.getContext()), lp);
            // One request per page: moreRequested stays true until data arrives or paging is
            // reset, so rebinding the footer while a page loads does not ask again.
            if (!moreRequested && moreListener != null) {
                moreRequested = true;
                // Posted: the listener may add data, which must not happen during a layout pass.
                footer.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the post runs, because the listener may have been
                        // cleared in the meantime.
                        if (moreListener != null) {
                            moreListener.onMoreShow();
                        }
                    }
                });
            }
            // Tapping the spinner footer reports onMoreClick, separately from the automatic
            // onMoreShow request.
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreListener != null) {
                        moreListener.onMoreClick();
                    }
                }
            });
        } else {
            TextView text = new TextView(footer.getContext());
            text.setText(status == STATUS_ERROR ? "加载失败，点击重试" : "没有更多了");
            footer.addView(text, lp);
            // Only the error footer is clickable; the "no more" footer gets no click handler.
            if (status == STATUS_ERROR) {
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (errorListener != null) {
                            errorListener.onErrorClick();
                        } else {
                            // Without an error listener, a tap returns straight to the "more"
                            // state, which requests the page again when the footer is next bound.
                            resumeMore();
                        }
                    }
                });
            }
        }
    }
}
