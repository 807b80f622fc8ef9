/*
 * Shows a list with pull-to-refresh turned off, filled and driven by a PathListAdapter, under a
 * fixed title.
 */
package com.melnodex.child.story.ui.frg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.adapter.PathListAdapter;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.PullAndLoadListView;

public class SetDlPathFrg extends BaseTitleFrg {
    /**
     * Assigned in createView, so it is null until the view has been built.
     */
    private PathListAdapter adapter = null;

    @Override
    protected View createView(ViewGroup container) {
        LayoutInflater inflater = getInflater();
        View root = inflater.inflate(R.layout.common_listview_fragment, container, false);
        PullAndLoadListView listView = root.findViewById(R.id.content_lv);
        listView.setRefreshable(false);
        adapter = new PathListAdapter(getHostActivity());
        // Data is requested before the adapter is attached to the list view.
        adapter.loadData();
        listView.setAdapter(adapter);
        // The adapter is also the item click listener, so row selection is handled inside
        // PathListAdapter rather than in this fragment.
        listView.setOnItemClickListener(adapter);
        return root;
    }

    @Override
    protected String getTitle() {
        return "选择下载目录";
    }

}
