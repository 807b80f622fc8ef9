/*
 * Lists the entries of one category through a FavouriteListAdapter and opens a VideoBookListFrg
 * for a tapped entry, carrying over the category's source. newInstance fills the category bean and
 * display flags that live on the DuoHomeListViewFrg base. A tap on the favourite button is passed
 * to ItemActionController along with the shared adapter, list view and category.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.FavouriteListAdapter;
import com.melnodex.child.story.ui.controller.ItemActionController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.games.earlyedu.R;

public class SetHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {
    private final String logTag = "PictureHomeFrg";

    /**
     * The flags are written straight onto the new fragment's inherited fields: isFavMode becomes
     * favMode and showPadding becomes paddingEnabled.
     */
    public static SetHomeFrg newInstance(CommonBean catBean, boolean isFavMode, boolean showPadding) {
        SetHomeFrg fragment = new SetHomeFrg();
        fragment.catBean = catBean;
        fragment.favMode = isFavMode;
        fragment.paddingEnabled = showPadding;
        return fragment;
    }

    /**
     * This form gives normal, non-favourite mode with padding shown.
     */
    public static SetHomeFrg newInstance(CommonBean catBean) {

        return newInstance(catBean, false, true);
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        return new FavouriteListAdapter(getHostActivity());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fav_btn) {
            ItemActionController.onFavClick(listAdapter, v, catBean, listView, getHostActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean src = listAdapter.getItem(position);
        // A position with no item ends the click, and no navigation happens.
        if (src == null)
            return;
        // The tapped entry takes the category's source and sourceId, so the next screen loads from
        // the same source as this list.
        src.sourceId = catBean.sourceId;
        src.source = catBean.source;
        Fragment frg = VideoBookListFrg.newInstance(src);
        // setArguments replaces any arguments the new fragment already had with this item's
        // bundle.
        frg.setArguments(src.toBundle());
        FragmentNavigator.showFragment(R.id.app_child_layout, frg);
    }
}
