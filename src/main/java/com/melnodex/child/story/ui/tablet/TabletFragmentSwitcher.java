/*
 * Keeps five content fragments attached to one container and switches between them by hiding and
 * showing them, so each keeps its state while another tab is on screen. The constructor runs
 * initFragments, which reuses fragments the FragmentManager already holds under the tags cartoon,
 * song, story, mine and search, or else adds new hidden DuoModuleFragment instances. selectTab
 * then moves visibility to the requested index. getMineModule hands out the fragment at index 3
 * only while it is off screen.
 */
package com.melnodex.child.story.ui.tablet;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.child.story.ui.tablet.fragment.DuoModuleFragment;
import com.melnodex.games.earlyedu.R;

/**
 * 平板首页内容切换器（动漫/儿歌/故事/我的/查找）。
 */
public class TabletFragmentSwitcher {

    /**
     * Must equal the length of the tag array in initFragments and the number of navigator tabs,
     * since indexes are shared.
     */
    private final int tabCount = 5;

    private FragmentManager fragmentManager;
    private Fragment[] fragments;
    /**
     * Null until the first in-range selectTab call.
     */
    private Fragment currentFragment;

    public TabletFragmentSwitcher(@NonNull FragmentManager fm) {
        this.fragmentManager = fm;
        initFragments();
    }

    /**
     * An index outside 0..4 leaves visibility unchanged but still commits the empty transaction.
     */
    public void selectTab(int tabIndex) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (tabIndex >= 0 && tabIndex < tabCount) {
            // 隐藏当前Fragment
            if (currentFragment != null) {
                transaction.hide(currentFragment);
                // The visible hint is kept in step with hide and show, so a fragment can tell
                // whether it is the one on screen.
                currentFragment.setUserVisibleHint(false);
            }

            // 显示切换后的Fragment
            if (fragments[tabIndex] != null) {
                transaction.show(fragments[tabIndex]);
                fragments[tabIndex].setUserVisibleHint(true);
                currentFragment = fragments[tabIndex];
            }
        }

        // commitAllowingStateLoss lets a switch commit even after the activity has saved its
        // state; such a change may be lost if that state is restored later.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 返回"我的"模块，当前正显示该模块时返回 null。
     */
    public DuoModuleFragment getMineModule() {
        // Index 3 is the "mine" tag. A null result means either that no fragments exist yet or
        // that the mine page is the visible tab.
        if (fragments != null && currentFragment != fragments[3]) {
            return (DuoModuleFragment) fragments[3];
        } else {
            return null;
        }
    }

    public TabletFragmentSwitcher initFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先从缓存读取
        String[] fragmentTags = new String[]{"cartoon", "song", "story", "mine", "search"};

        fragments = new Fragment[tabCount];
        for (int i = 0; i < fragments.length; i++) {
            // After the activity is recreated, the FragmentManager restores fragments under their
            // tags; reusing them avoids adding a second copy into the container.
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags[i]);
            if (fragment != null) {
                fragments[i] = fragment;
                // A restored fragment is hidden, so that only selectTab decides which one shows.
                transaction.hide(fragments[i]);
                continue;
            }

            fragments[i] = new DuoModuleFragment();
            Bundle args = new Bundle();
            // The "tag" argument tells each DuoModuleFragment which section it serves.
            args.putString("tag", fragmentTags[i]);
            fragments[i].setArguments(args);
            transaction.add(R.id.container, fragments[i], fragmentTags[i]).hide(fragments[i]);
        }

        transaction.commitAllowingStateLoss();

        return this;
    }
}
