/*
 * Builds a tabbed pager of content themes whose tab order depends on the child's grade. Two
 * embedded JSON tables are parsed when the activity is created: one maps theme ids to VideoTheme
 * records, the other maps grade keys to ordered id lists. The chosen ids drive both a
 * RecFragmentAdapter, which creates one child fragment per id, and custom tab views that show each
 * theme's name and selection styling. EventBus events for grade or personal-setting changes
 * relabel the tabs and rebuild the adapter's pages. Visibility hints from the parent are forwarded
 * to the current page, and also to the SelectedFragment child caught in onAttachFragment.
 */
package com.melnodex.child.games.babysong.ui.main.rec;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoTheme;
import com.melnodex.child.games.babysong.ui.base.BaseViewFragment;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.messagemgr.events.GradeEvents;
import com.melnodex.child.story.ui.util.child.ChildAgeUtil;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecFragment extends BaseViewFragment {
    /**
     * Keys are theme ids written as strings, which is why every lookup below appends "" to an int
     * id. Entries with isVideo true get a different page type in the adapter.
     */
    private static final String themesJson = "{\"1998\":{\"fr\":\"school\",\"head_umeng_id\":\"ev_school_theme_click\",\"id\":1998,\"isVideo\":false,\"list_click_umeng_id\":\"ev_school_album_click\",\"name\":\"学堂\",\"umeng_id\":\"pv_school\",\"umeng_vv\":\"vv_school\"},\"1997\":{\"fr\":\"talent\",\"head_umeng_id\":\"ev_talent_theme_click\",\"id\":1997,\"isVideo\":false,\"list_click_umeng_id\":\"ev_talent_album_click\",\"name\":\"才艺\",\"umeng_id\":\"pv_talent\",\"umeng_vv\":\"vv_talent\"},\"1996\":{\"id\":1996,\"isVideo\":false,\"name\":\"精选\"},\"2048\":{\"fr\":\"english\",\"head_umeng_id\":\"ev_eng_theme_click\",\"id\":2048,\"isVideo\":false,\"list_click_umeng_id\":\"ev_eng_album_click\",\"name\":\"英语\",\"umeng_id\":\"pv_english\",\"umeng_vv\":\"vv_english\"},\"2066\":{\"fr\":\"health\",\"head_umeng_id\":\"ev_health_theme_click\",\"id\":2066,\"isVideo\":false,\"list_click_umeng_id\":\"ev_health_album_click\",\"name\":\"健康\",\"umeng_id\":\"pv_health\",\"umeng_vv\":\"vv_health\"},\"10000048\":{\"id\":10000048,\"isVideo\":true,\"list_click_umeng_id\":\"ev_song_single_click\",\"name\":\"儿歌\",\"umeng_id\":\"pv_song\",\"umeng_vv\":\"vv_song\"},\"2030\":{\"fr\":\"science\",\"head_umeng_id\":\"ev_sci_theme_click\",\"id\":2030,\"isVideo\":false,\"list_click_umeng_id\":\"ev_sci_album_click\",\"name\":\"百科\",\"umeng_id\":\"pv_science\",\"umeng_vv\":\"vv_science\"},\"1999\":{\"fr\":\"cartoon\",\"head_umeng_id\":\"ev_cartoon_star_click\",\"id\":1999,\"isVideo\":false,\"list_click_umeng_id\":\"ev_cartoon_album_click\",\"name\":\"动画\",\"umeng_id\":\"pv_cartoon\",\"umeng_vv\":\"vv_cartoon\"}}";
    /**
     * Each grade key maps to eight theme ids. Every list starts with 1996 and uses only ids
     * present in themesJson, so lookups from these lists always find a theme.
     */
    private static final String gradeTabIdsJson = "{\"0\":[1996,1997,1998,1999,10000048,2048,2066,2030],\"1\":[1996,10000048,2048,1999,1997,2066,1998,2030],\"2\":[1996,10000048,2048,1999,1997,2066,1998,2030],\"3\":[1996,1997,2048,1998,1999,10000048,2030,2066],\"-1\":[1996,1997,1998,1999,10000048,2048,2030,2066],\"4\":[1996,1997,1998,1999,10000048,2048,2030,2066],\"5\":[1996,1997,1998,1999,2048,2030,10000048,2066]}";
    private String[] defaultTabNames = new String[]{"推荐",
            "才艺", "学堂", "动画", "儿歌", "英语",
    };
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String featuredTabName = "精选";
    private String recommendTabName = "推荐";
    private boolean isVisibleToUser;

    /**
     * Filled in onActivityCreated and read again on each grade change.
     */
    private Map<String, Integer[]> tabIdsByGrade = null;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.frg_rec, container, false);
    }

    /**
     * Set whenever a SelectedFragment or SelectedFragment2 child attaches. It is cleared before
     * each rebuild so a stale page never receives the visibility hint.
     */
    private Fragment selectedFragment;

    /** 第一个tab的TextView */
    private TextView firstTab;

    /**
     * Reads TabLayout.Tab's non-public "view" field by reflection. Returns null if the field is
     * absent; callers then skip the padding.
     */
    public View getTabView(TabLayout.Tab tab, TabLayout tabLayout) {
        try {
            Field field = TabLayout.Tab.class.getDeclaredField("view");
            field.setAccessible(true);
            try {
                return (View) field.get(tab);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private RecFragmentAdapter fpa;

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Only these two page types are tracked. Other pages get their visibility hint through
        // setUserVisibleHint via the adapter's list.
        if (childFragment instanceof SelectedFragment || childFragment instanceof SelectedFragment2) {
            selectedFragment = childFragment;
        }
    }

    private Integer[] tabIds;

    private Map<String, VideoTheme> themesById = null;
    private int grade = -1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        themesById = JSON.parseObject(themesJson, new TypeReference<HashMap<String, VideoTheme>>() {
        });
        tabIdsByGrade = JSON.parseObject(gradeTabIdsJson,
                new TypeReference<HashMap<String, Integer[]>>() {});
        grade = ChildAgeUtil.getGrade();
        // The grade becomes a string key, so grade -1 looks up "-1" and grade 1 looks up "1",
        // giving [1996, 10000048, 2048, …]. A grade with no entry falls through to the hard-coded
        // order, which matches the "-1" list.
        tabIds = tabIdsByGrade.get(grade + "");
        if(tabIds == null || tabIds.length == 0)
        {
            tabIds = new Integer[]{
                    1996, 1997, 1998, 1999,
                    10000048, 2048, 2030, 2066,
            };
        }
        viewPager = getView().findViewById(R.id.viewPager);
        // Using the tab count as the limit keeps every page alive while swiping, so pages are not
        // destroyed and recreated.
        viewPager.setOffscreenPageLimit(tabIds.length);
        tabLayout = getView().findViewById(R.id.tab_layout);

        for (int i = 0; i < tabIds.length; ++i) {
            TabLayout.Tab tab = tabLayout.newTab();
            tabLayout.addTab(tab);
        }

        tabLayout.setupWithViewPager(viewPager, false);

        // The adapter builds all page fragments up front from the same id order the tabs use.
        // Position i of the pager therefore matches tab i.
        fpa = new RecFragmentAdapter(getChildFragmentManager(), tabIds, themesById);
        viewPager.setAdapter(fpa);
        for (int i = 0; i < tabIds.length; ++i) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            try {
                // TabLayout's tab view is a LinearLayout. Its padding is zeroed so the custom view
                // can fill the whole tab.
                LinearLayout tabStrip = (LinearLayout) getTabView(tab, tabLayout);
                if (tabStrip != null) tabStrip.setPadding(0, 0, 0, 0);

                final View rootView = LayoutInflater.from(context).inflate(R.layout.view_rec_tab, null);
                TextView tabNameView = rootView.findViewById(R.id.tv_tab);
                rootView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                VideoTheme videoTheme = themesById.get(tabIds[i] + "");
                // Every grade list starts with 1996, so the first tab shows either
                // recommendTabName or that theme's name, depending on the stored
                // personal-recommendation switch.
                if (i == 0) {
                    firstTab = tabNameView;
                    if (PreferencesUtils.getSwitchPerRec()) {
                        tabNameView.setText(recommendTabName);
                    } else {
                        tabNameView.setText(videoTheme.name);
                    }
                } else {
                    tabNameView.setText(videoTheme.name);
                }
                final ImageView selectedIcon = rootView.findViewById(R.id.iv_tab_selected);
                tab.setCustomView(rootView);
                // Only tab 0 gets the selected style here, because the pager opens on page 0.
                // Other tabs keep the layout's default look until the listener restyles them.
                if (i == 0) {
                    tabNameView.setTextSize(19);
                    tabNameView.setTextColor(getResources().getColor(R.color.c_222222));
                    tabNameView.getPaint().setFakeBoldText(true);
                    selectedIcon.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }

        // Selecting a tab applies 19sp, the darker colour, fake bold and a visible indicator icon.
        // Unselecting reverses this with 16sp, the lighter colour, no bold and the icon GONE, so
        // exactly one tab looks selected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    LinearLayout tabStrip = (LinearLayout) getTabView(tab, tabLayout);
                    if (tabStrip != null) tabStrip.setPadding(0, 0, 0, 0);
                    View rootView = tab.getCustomView();
                    TextView tabNameView = rootView.findViewById(R.id.tv_tab);
                    tabNameView.setTextSize(19);
                    tabNameView.setTextColor(getResources().getColor(R.color.c_222222));
                    tabNameView.getPaint().setFakeBoldText(true);
                    rootView.findViewById(R.id.iv_tab_selected).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    LinearLayout tabStrip = (LinearLayout) getTabView(tab, tabLayout);
                    if (tabStrip != null) tabStrip.setPadding(0, 0, 0, 0);
                    View rootView1 = tab.getCustomView();
                    TextView tabNameView1 = rootView1.findViewById(R.id.tv_tab);
                    tabNameView1.setTextSize(16);
                    tabNameView1.setTextColor(getResources().getColor(R.color.c_6e6e6e));
                    tabNameView1.getPaint().setFakeBoldText(false);
                    rootView1.findViewById(R.id.iv_tab_selected).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // When MainActivity.startPage is 1, this fragment counts as visible from the start. The
        // hint to the selected child is posted so that it runs after the pager has attached its
        // pages and onAttachFragment has set selectedFragment.
        if (MainActivity.startPage == 1) {
            isVisibleToUser = true;
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (selectedFragment != null) {
                        selectedFragment.setUserVisibleHint(true);
                    }
                }
            });
        }
        Log.i("isVisibleToUser", isVisibleToUser + " " + MainActivity.startPage);
        // Registration comes last, after viewPager, tabLayout, themesById and fpa are all set,
        // because both event handlers use them.
        EventBus.getDefault().register(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGradeChanged(GradeEvents.GradeChangedEvent event) {
        int newGrade = ChildAgeUtil.getGrade();
        // Jumping to page 0 without animation keeps the current position inside the rebuilt page
        // set.
        viewPager.setCurrentItem(0, false);
        tabIds = tabIdsByGrade.get(newGrade + "");
        // The number of tabs is not changed. Every grade list has eight ids, so only the labels of
        // the existing custom views are rewritten in the new order.
        for (int i = 0; i < tabIds.length; ++i) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            try {
                View rootView = tab.getCustomView();
                TextView tabNameView = rootView.findViewById(R.id.tv_tab);
                VideoTheme videoTheme = themesById.get(tabIds[i] + "");
                if (i == 0) {
                    firstTab = tabNameView;
                    if (PreferencesUtils.getSwitchPerRec()) {
                        tabNameView.setText(recommendTabName);
                    } else {
                        tabNameView.setText(videoTheme.name);
                    }
                } else {
                    tabNameView.setText(videoTheme.name);
                }
            } catch (Exception e) {
            }
        }
        // Cleared before the adapter removes the old pages. The new SelectedFragment2 sets it
        // again when it attaches during the rebuild.
        selectedFragment = null;
        fpa.updateTabIds(tabIds);

        // If the parent is visible, the new selected child is told so on a later main-thread pass,
        // after the rebuilt pages have attached.
        if (isVisibleToUser) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (selectedFragment != null) {
                        selectedFragment.setUserVisibleHint(true);
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersonalSettingChanged(GradeEvents.PersonalSettingChangedEvent event) {
        // firstTab is null until onActivityCreated has decorated tab 0. If event.enabled is false,
        // the label goes back to featuredTabName, which is the same text as theme 1996's name.
        if (firstTab != null) {
            if (event.enabled) {
                firstTab.setText(recommendTabName);
            } else {
                firstTab.setText(featuredTabName);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored even when the views are not built yet, so later code such as
        // onGradeChanged sees the latest value.
        this.isVisibleToUser = isVisibleToUser;
        if (viewPager == null || fpa == null) return;
        int position = viewPager.getCurrentItem();
        List<Fragment> fragments = fpa.getFragments();
        // Guards against a pager position beyond the adapter's current fragment list.
        if (fragments.size() > position) {
            fragments.get(position).setUserVisibleHint(isVisibleToUser);
        }
    }

    public static RecFragment newInstance() {
        return new RecFragment();
    }
}
