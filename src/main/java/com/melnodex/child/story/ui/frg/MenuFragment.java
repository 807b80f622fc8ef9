/*
 * Settings page titled 设置 whose behaviour comes from a MenuController, built in createView from
 * the inflated layout and the host activity. onDestroy tells the controller that the menu has
 * closed before the base teardown runs.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.controller.MenuController;
import com.melnodex.games.earlyedu.R;

public class MenuFragment extends BaseTitleFrg {

    private MenuController mController;

    @Override
    public void onDestroy() {
        mController.onMenuClosed();
        super.onDestroy();
    }

    @Override
    protected View createView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.menu_fragment,
                container, false);
        mController = new MenuController(view, getActivity());
        return view;
    }

    @Override
    protected String getTitle() {
        return "设置";
    }
}
