/*
 * Supplies the pages for a ViewPager from an ordered array of theme ids, creating one fragment per
 * id from a shared id-to-VideoTheme map. Fragments are created eagerly and kept in a list that
 * getItem indexes and callers can read. When the ids change, updateTabIds removes the old
 * fragments from the manager, builds new ones, shifts the item ids and notifies the pager.
 * Together with POSITION_NONE, this makes the pager drop every old page and take the new ones.
 */
package com.melnodex.child.games.babysong.ui.main.rec;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.child.games.babysong.model.VideoTheme;
import com.melnodex.child.games.babysong.ui.main.video.VideoAlbumListFragment;
import com.melnodex.child.games.babysong.ui.main.video.VideoListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecFragmentAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private Integer[] tabIds = null;
    private Map<String, VideoTheme> themes = null;
    /**
     * Added to each position in getItemId. Raising it after a rebuild gives new pages ids the
     * pager has not seen before.
     */
    private long itemIdOffset = 0;
    private List<Fragment> fragments = new ArrayList<>();

    public List<Fragment> getFragments() {
        return fragments;
    }

    public void addItemIdOffset(int offset) {
        // Called with the new page count, so the offset grows by twice that count. With eight
        // tabs, ids 0–7 become 16–23 after the first update, so old page ids are never reused.
        this.itemIdOffset += getCount() + offset;
    }

    @Override
    public int getCount() {
        return tabIds == null ? 0 : tabIds.length;
    }

    public Fragment createFragment(Integer videoThemeId) {
        int themeId = videoThemeId;
        VideoTheme theme = themes.get(themeId + "");
        // Theme 1996 always gets SelectedFragment2. Otherwise isVideo decides the page type:
        // 10000048 gets a VideoListFragment with four arguments, and 2048 gets a
        // VideoAlbumListFragment with six arguments, including fr "english".
        if (theme.id == 1996) {

            return SelectedFragment2.newInstance();

        } else if (theme.isVideo) {
            Fragment fragment = VideoListFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("root_id", theme.id);
            bundle.putString("umeng_id", theme.umeng_id);
            bundle.putString("umeng_vv", theme.umeng_vv);
            bundle.putString("list_click_umeng_id", theme.list_click_umeng_id);
            fragment.setArguments(bundle);
            return fragment;

        } else {
            Fragment fragment = VideoAlbumListFragment.newInstance();

            Bundle bundle = new Bundle();
            bundle.putInt("root_id", theme.id);
            bundle.putString("fr", theme.fr);
            bundle.putString("umeng_id", theme.umeng_id);
            bundle.putString("head_umeng_id", theme.head_umeng_id);
            bundle.putString("list_click_umeng_id", theme.list_click_umeng_id);
            bundle.putString("umeng_vv", theme.umeng_vv);
            fragment.setArguments(bundle);

            return fragment;
        }
    }

    public void rebuildFragments() {
        // The old fragments are removed synchronously before new ones are created, so the manager
        // never holds both sets. Requires tabIds to be set.
        if (fragments.size() > 0) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                trans.remove(fragment);
            }
            trans.commitNow();
            fragmentManager.executePendingTransactions();
        }
        fragments.clear();
        for (int i = 0; i < tabIds.length; i++) {
            Fragment fragment = createFragment(tabIds[i]);
            fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as gone on notifyDataSetChanged, so the pager rebuilds all positions
        // from getItem.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        return itemIdOffset + position;
    }

    public RecFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void updateTabIds(Integer[] tabIds) {
        this.tabIds = tabIds;
        rebuildFragments();
        // fragments.size() equals getCount() here, because the fragment list was just rebuilt from
        // tabIds.
        addItemIdOffset(fragments.size());
        notifyDataSetChanged();
    }

    public RecFragmentAdapter(FragmentManager fm, Integer[] tabIds, Map<String, VideoTheme> themes) {
        super(fm);
        this.fragmentManager = fm;
        this.tabIds = tabIds;
        this.themes = themes;
        rebuildFragments();
    }

}
