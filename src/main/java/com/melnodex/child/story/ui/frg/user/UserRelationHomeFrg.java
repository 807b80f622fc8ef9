/*
 * Hosts a two-tab pager of UserRelationsFrg lists for one user: the first is built with true, the
 * second with false. The tab titles include the fan and follow counts passed to the factory; they
 * are set once when the view is created and are not refreshed later.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class UserRelationHomeFrg extends BaseTitleFrg {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private long userId;
    private int fansCount;
    private int followCount;
    private boolean showFollowTab;
    private int initialTab;

    /**
     * The counts are only used in the tab titles. tabIndex is stored and handed to setInitialTab
     * after the pager is built.
     */
    public static UserRelationHomeFrg createWithState(long userId, int fansCount, int followCount, boolean showFollowTab, int tabIndex) {
        UserRelationHomeFrg frg = new UserRelationHomeFrg();
        frg.userId = userId;
        frg.fansCount = fansCount;
        frg.followCount = followCount;
        frg.showFollowTab = showFollowTab;
        frg.initialTab = tabIndex;
        return frg;
    }


    public static UserRelationHomeFrg create(long userId, int fansCount, int followCount, boolean showFollowTab) {
        return createWithState(userId, fansCount, followCount, showFollowTab, 0);
    }

    @Override
    public String getTitle() {
        return "TA的好友";
    }

    @Override
    protected View createContentView(ViewGroup container) {

        View rootView = getInflater().inflate(R.layout.frg_user_relation_home, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(2);

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabStrip);

        final List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(UserRelationsFrg.newInstance(userId, true));
        fragmentList.add(UserRelationsFrg.newInstance(userId, false));

        final List<CharSequence> titles = new ArrayList<>();
        // With fansCount 12, the first title reads "粉丝 12".
        titles.add("粉丝 " + fansCount);
        titles.add("关注 " + followCount);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });

        tabStrip.setViewPager(viewPager);
        // true gives 1^1 = 0, the first page (built with true); false gives 1^0 = 1, the second
        // page.
        viewPager.setCurrentItem(1 ^ (showFollowTab ? 1 : 0));

        // Runs after setCurrentItem, once the adapter and tab strip are attached.
        setInitialTab(initialTab);
        return rootView;
    }

}
