package com.melnodex.child.story.ui.tablet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melnodex.child.games.babysong.ui.main.audio.AudioAlbumFragment;
import com.melnodex.child.games.babysong.ui.main.star.CartoonStarFrg;
import com.melnodex.child.story.ui.frg.MineTabFrg;
import com.melnodex.child.story.ui.frg.SearchResultFrgN;

/**
 * One module (tab) of the tablet home: argument "tag" names it (cartoon, song, story, mine,
 * search) and the module's page is shown inside.
 */
public class DuoModuleFragment extends Fragment {
    private Fragment page;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(View.generateViewId());
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        page = getChildFragmentManager().findFragmentByTag("module");
        if (page == null) {
            page = createPage(getArguments() == null ? null : getArguments().getString("tag"));
            getChildFragmentManager().beginTransaction().replace(view.getId(), page, "module").commitAllowingStateLoss();
        }
    }

    private static Fragment createPage(String tag) {
        if ("cartoon".equals(tag)) {
            return CartoonStarFrg.newInstance();
        } else if ("mine".equals(tag)) {
            return new MineTabFrg();
        } else if ("search".equals(tag)) {
            return SearchResultFrgN.newInstance();
        }
        return AudioAlbumFragment.newInstance();
    }

    /** The tablet's tab switcher hints the module; the page inside is hinted in turn. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            resumeModule();
        } else {
            pauseModule();
        }
    }

    /** A page added after the hint (the default tab's) gets it once it is ready to load. */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint()) {
            resumeModule();
        }
    }

    /** The module goes to the background: its page is told it is not visible. */
    public void pauseModule() {
        if (page != null && page.isAdded()) {
            page.setUserVisibleHint(false);
        }
    }

    public void resumeModule() {
        if (page != null && page.isAdded()) {
            page.setUserVisibleHint(true);
        }
    }
}
