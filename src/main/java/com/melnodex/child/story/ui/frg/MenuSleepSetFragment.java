/*
 * Time settings page titled 时间设定, laid out by a MenuSleepController built in createView with the
 * host activity. The controller's applySetting commits its settings in onDestroy, after the base
 * teardown.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.controller.MenuSleepController;
import com.melnodex.games.earlyedu.R;

public class MenuSleepSetFragment extends BaseTitleFrg {

    private MenuSleepController sleepController;

    @Override
    public void onDestroy() {
        super.onDestroy();
        sleepController.applySetting();
    }

    @Override
    protected View createView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.menu_sleepset_fragment,
                container, false);
        sleepController = new MenuSleepController(view, getActivity());
        return view;
    }

    @Override
    protected String getTitle() {
        return "时间设定";
    }

}
