/*
 * Base for editable list fragments that show download or history entries and let the user select
 * and delete them. onCreateView inflates the layout and builds the empty view, then calls
 * parseArguments, then setupRecyclerView, which creates the adapter and loads the data, and
 * finally the onContentViewCreated hook; subclasses rely on this order. selectedCount is kept by
 * hand rather than recomputed from the items, and each change goes through updateSelectCount,
 * which reports the checkable count and the selected count to the listener. deleteSelected splits
 * the rows by their checked flag and lets the subclass persist the deletion. It keeps only the
 * unchecked rows when saveSelected returns true.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.down.BaseEditAdapter;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseManageFrg extends Fragment {

    /**
     * onCountChanged receives the adapter's checkable count and the current selection.
     * onAllDeleted is called instead of a count update when a deletion empties the list.
     */
    public interface  SelectionListener{
        void onCountChanged(int itemCount, int selectedCount);

        void onAllDeleted();
    }

    protected BaseEditAdapter adapter;
    protected RecyclerView recyclerView;
    private View emptyView;

    /**
     * Must stay equal to the number of checked rows; setEditMode, toggleSelectAll, clicks and
     * deleteSelected all keep it in step through updateSelectCount.
     */
    protected int selectedCount=0;
    /**
     * Guards against adding the empty view to the container more than once.
     */
    private boolean emptyAdded;
    private ViewGroup container;

    protected SelectionListener selectionListener;

    protected void onContentViewCreated(View contentView) {}

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = createAdapter();
        // Loading before the click listener and setAdapter means the adapter already holds a
        // non-null list when the RecyclerView first binds it.
        loadData();
        adapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if(!adapter.isEditMode())
                {
                    BaseManageFrg.this.onItemClick(position,view);
                    return;
                }
                // toggleCheck returns the row's new state, so the count moves by one, e.g. from 2
                // to 3 when checking and from 2 to 1 when unchecking.
                boolean isChecked = adapter.toggleCheck(position,true);
                updateSelectCount(selectedCount+(isChecked?1:-1));
            }
        });
        recyclerView.setAdapter(adapter);
    }
    protected void onItemClick(int position, View view) {    }

    protected void  parseArguments(){};

    /**
     * The empty view is added to the root container lazily, the first time the list is empty.
     * After that it is only shown or made INVISIBLE, never removed.
     */
    private void updateEmptyView() {
        if (adapter.getData() == null
                || adapter.getData().size() == 0) {
            if (!emptyAdded
                    && emptyView.getParent() == null) {
                container.addView(emptyView);
                emptyAdded = true;
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears every check both when entering and when leaving edit mode, then resets the count to
     * 0. This relies on loadData having given the adapter a non-null list.
     */
    public void setEditMode(boolean v) {
        Iterator<DownloadTaskManager> iterator = adapter.getData().iterator();
        while(iterator.hasNext()){
            iterator.next().checked=false;
        }
        adapter.setEditMode(v);
        updateSelectCount(0);
    }

    protected abstract PagedList<DownloadTaskManager> createDataList();

    /**
     * Compares the selection with the checkable count, not the list size. If every checkable row
     * is selected, all rows are cleared; otherwise every row is checked and the count becomes the
     * checkable count. E.g. 3 of 4 selected becomes 4.
     */
    public void toggleSelectAll() {
        int allCount = adapter.getCheckableCount();
        ArrayList<DownloadTaskManager> allItems=(ArrayList<DownloadTaskManager>) adapter.getData();
        if (selectedCount == allCount) {
            Iterator<DownloadTaskManager> iterator =  allItems.iterator();
            while(iterator.hasNext()) {
                DownloadTaskManager task =  iterator.next();
                task.checked=false;
            };
            updateSelectCount(0);
        } else {
            Iterator<DownloadTaskManager> iterator =  allItems.iterator();
            while(iterator.hasNext()) {
                DownloadTaskManager task =  iterator.next();
                task.checked=true;
            };
            updateSelectCount(allCount);
        }
        adapter.notifyDataSetChanged();
    }

    protected abstract BaseEditAdapter createAdapter();

    protected abstract String getSelectHint();

    public void deleteSelected() {
        // With nothing selected, only the subclass hint is shown and nothing is deleted.
        if (selectedCount== 0) {
            ToastUtil.show(getSelectHint());
            return;
        }

        ArrayList<CommonBean> selectedCommonBeans = new ArrayList<>();
        PagedList<DownloadTaskManager> remainingItems = new PagedList<>();

        for (DownloadTaskManager downloadTaskManager : (PagedList<DownloadTaskManager>) adapter.getData()) {
            if (downloadTaskManager.checked) {
                selectedCommonBeans.add(downloadTaskManager.getBean());
            } else {
                remainingItems.add(downloadTaskManager);
            }
        }

        // If saveSelected returns false, the adapter data, the checks and the count are all left
        // as they were.
        if(saveSelected(selectedCommonBeans)) {
            adapter.setData(remainingItems);

            updateEmptyView();

            // When no rows remain, only onAllDeleted is reported and the count is not reset;
            // otherwise the count drops back to 0.
            if (remainingItems.size() == 0) {
                if(selectionListener!=null) {
                    selectionListener.onAllDeleted();
                }
            } else {
                updateSelectCount(0);
            }
        }
    }
    
    protected abstract boolean saveSelected(ArrayList<CommonBean> checked);

    /**
     * Returns 0 before the adapter exists or while it holds no list.
     */
    public int getDataCount() {
        if (adapter == null) {
            return 0;
        } else {
            List<DownloadTaskManager> list = adapter.getData();
            return list != null ? list.size() : 0;
        }
    }

    protected View createEmptyView() {
        // Inflated without a parent so updateEmptyView can attach it to the root container later;
        // the hint text is formatted with a fixed label.
        View emptyView = LayoutInflater.from(getActivity()).inflate(
                R.layout.my_list_empty_view, null);
        String text = String.format(getString(R.string.his_empty_audio_hint), "儿歌");
        ViewUtils.setText(
                emptyView, R.id.empty_indicate_tv, text
        ).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myaudio, 0, 0, 0);
        return emptyView;
    }

    protected void loadData() {
        PagedList<DownloadTaskManager> data = createDataList();
        // A null list from the subclass is replaced with an empty one, so adapter.getData is never
        // null after loading.
        if (data == null) {
            data = new PagedList<>();
        }
        adapter.setData(data);
        updateEmptyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_audio_his, container, false);
        // The root layout doubles as the container that updateEmptyView adds the empty view to.
        ViewGroup content = this.container = (ViewGroup) contentView;
        recyclerView = content.findViewById(R.id.rv);
        emptyView= createEmptyView();
        // Arguments are parsed before the adapter and data are set up, because createDataList in
        // subclasses can depend on them.
        parseArguments();
        setupRecyclerView();
        onContentViewCreated(contentView);
        return contentView;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Stores the new count and reports it along with the checkable count; the count is not checked
     * against the number of rows.
     */
    public void updateSelectCount(int current) {
        selectedCount = current;
        if(selectionListener!=null) {
            selectionListener.onCountChanged(adapter.getCheckableCount(),selectedCount);
        }
    }
}
