/*
 * Builds a four-tab pager that holds two UserSongRankFrg pages, a UserRankFrg page and an
 * AudioHomeFrg page, each tied to the category bean given at creation. createView inflates the
 * layout and creates the page fragments in the same order as tabTitles. It serves them through a
 * FragmentPagerAdapter on the child fragment manager, and the tab strip follows the pager. catBean
 * must be set before the view is created, because every page receives it and its sourceId is read
 * without a null check.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.user.UserRankFrg;
import com.melnodex.child.story.ui.frg.user.UserSongRankFrg;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoryHomeFrg extends BaseTitleFrg {

    /**
     * The values are written onto the new instance's fields, and flagValue is boxed into the
     * Boolean field.
     */
    public static StoryHomeFrg newInstance(CommonBean catBean, boolean showTitle, boolean showVipGuide, boolean flagValue) {
        StoryHomeFrg fragment = new StoryHomeFrg();
        fragment.catBean = catBean;
        fragment.showVipGuide = showVipGuide;
        fragment.showTitle = showTitle;
        fragment.flagValue = flagValue;
        return fragment;
    }

    public static StoryHomeFrg newInstance(CommonBean catBean) {
        // With every flag false, getTitle returns an empty string.
        return newInstance(catBean, false, false, false);
    }

    private boolean showTitle = false;

    private Boolean flagValue = false;

    @Override
    public String getTitle() {
        // A title appears only when showTitle is set and a category exists. In every other case
        // the title is an empty string.
        return showTitle && catBean != null ? "故事屋" : "";
    }

    private PagerSlidingTabStrip tabStrip;

    private ViewPager viewPager;

    /**
     * Entry i is the title of page i in fragments, so both lists must keep the same order and
     * length. A page without a matching title would make getPageTitle throw.
     */
    private List<String> tabTitles = Arrays.asList("最热", "最新", "主播", "经典");

    private List<Fragment> fragments;

    @Override
    protected View createView(ViewGroup container) {
        View rootView = getInflater().inflate(R.layout.frg_story_home, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // With a limit of 2, all four pages stay alive while page 1 or 2 is current. From page 0,
        // pages 0 to 2 are kept.
        viewPager.setOffscreenPageLimit(2);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabStrip);


        fragments = new ArrayList<>();
        // The first two tabs share the same category and differ only in the boolean passed to
        // UserSongRankFrg.
        fragments.add(UserSongRankFrg.newInstance(catBean, true));
        fragments.add(UserSongRankFrg.newInstance(catBean, false));
        fragments.add(UserRankFrg.create(catBean));


        // The fourth tab gets a new CommonBean with source "default" and the outer category's
        // sourceId. Its bundle, with showstatus set to false, becomes the arguments for
        // AudioHomeFrg.
        Bundle args = new CommonBean(6, 1, "经典", "").toSourceBundle("default",
                catBean.sourceId);
        args.putBoolean("showstatus", false);
        fragments.add(Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(), args));

        // getItem hands back the instances already built in fragments; it does not create new
        // pages.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        });
        // The pager has its adapter by this point, so the strip can read the page count and the
        // getPageTitle values.
        tabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(0);

        rootView.findViewById(R.id.btn_upload_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return rootView;
    }
}
