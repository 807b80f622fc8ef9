/*
 * Page whose settings UI is run by a MenuSetsController created in onCreateView. The choices are
 * committed by applySetting when the fragment is destroyed, after the base class's onDestroy.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.controller.MenuSetsController;
import com.melnodex.games.earlyedu.R;

public class MenuSetsSetFragment extends BaseFragment {

    private MenuSetsController setsController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_setset_fragment,
                container, false);
        setsController = new MenuSetsController(view, getActivity());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onCreateView having run, since that is where setsController is created.
        setsController.applySetting();
    }
}
