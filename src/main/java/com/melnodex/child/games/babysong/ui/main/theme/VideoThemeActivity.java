/*
 * Shows one video album on a screen with two tabs backed by a ViewPager, whose pages
 * VideoThemeAdapter builds from the album passed in the launch extras. onCreate reads the extras,
 * creates the tabs, binds them to the pager and sets the adapter. It then gives each tab a custom
 * view whose text colour, bold weight and indicator image are switched by the tab selection
 * listener. The boolean from PreferencesUtils.themeAb() decides which page opens first and which
 * analytics event name is logged.
 */
package com.melnodex.child.games.babysong.ui.main.theme;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.games.babysong.ui.main.video.VideoListFragment;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class VideoThemeActivity extends ToolbarActivity {


    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Keeps "a" unless the launch extras carry a non-empty "fr" string, which then replaces it.
     */
    private String source = "a";

    /**
     * The length drives the tab-creation and customisation loops, which assume one tab per adapter
     * page; VideoThemeAdapter.getCount returns 2.
     */
    private String[] tabTitles = new  String[]{"视频", "合集"};

    /**
     * Read from the "videoAlbum" extra; VideoThemeAdapter reads its fields without a null check,
     * so the screen expects this extra to be present.
     */
    private VideoAlbum album;

    // Reads the private "view" field of TabLayout.Tab via reflection.
    public View getTabView(TabLayout.Tab tab , TabLayout mTabs){
        // Stays null when the field lookup or read throws, and every caller checks for null before
        // touching the result.
        View view = null;
        try {
            Field f_view = TabLayout.Tab.class.getDeclaredField( "view" );
            f_view.setAccessible( true );
            try {
                view = (View) f_view.get( tab );
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return view;
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Keeps a reference to the attached video list fragment and marks it user-visible as soon
        // as it attaches, whichever page the pager shows.
        if(fragment instanceof VideoListFragment){
            listFragment = (VideoListFragment)fragment;
            listFragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_theme);
        Bundle bundle = getIntent().getExtras();
        // With no extras, the title is not set and the album stays null.
        if(bundle != null){
            album = (VideoAlbum)bundle.getSerializable("videoAlbum");
            String fr = bundle.getString("fr");
            if(! TextUtils.isEmpty(fr)){
                source = fr;
            }
            if(album != null){
                setTitleTextWithBack(album.name , true);
            }
        }

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // The adapter has only two pages, so a limit of 2 keeps both fragments alive while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(2);


        for(int i = 0 ; i < tabTitles.length ; i ++){
                tabLayout.addTab(tabLayout.newTab());
        }
        // With autoRefresh false, TabLayout does not rebuild its tabs on a later
        // notifyDataSetChanged, which would discard the custom views set below.
        tabLayout.setupWithViewPager(viewPager, false);
        VideoThemeAdapter adapter = new VideoThemeAdapter(getSupportFragmentManager() , album);
        viewPager.setAdapter(adapter);

        // Tab 0 gets the selected style here because the selection listener is only registered
        // afterwards and so misses the initial selection.
        for (int i = 0; i < tabTitles.length; i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            try {
                LinearLayout ll_tab = (LinearLayout) getTabView(tab , tabLayout);
                if (ll_tab != null) {
                    // Zeroing the tab's inner padding lets the MATCH_PARENT custom view fill the
                    // whole tab.
                    ll_tab.setPadding(0,0,0,0);
                }

                View tab_view = LayoutInflater.from(mContext).inflate(R.layout.view_rec_tab, null);
                TextView tv = tab_view.findViewById(R.id.tv_tab);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tab_view.setLayoutParams(lp);
                tv.setText(tabTitles[i]);



                ImageView iv_red = tab_view.findViewById(R.id.iv_tab_selected);
                tab.setCustomView(tab_view);
                if(i == 0){
                    tv.setTextColor(getResources().getColor(R.color.c_222222));
                    tv.getPaint().setFakeBoldText(true);
                    iv_red.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){

            }


        }

        // Padding is reset on every change, and each callback sets colour, bold weight and
        // indicator together so a tab never keeps half of its old style.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    LinearLayout ll_tab = (LinearLayout) getTabView(tab , tabLayout);
                    if (ll_tab != null) ll_tab.setPadding(0,0,0,0);
                    View v = tab.getCustomView();
                    TextView tv = v.findViewById(R.id.tv_tab);
                    tv.setTextColor(getResources().getColor(R.color.c_222222));
                    tv.getPaint().setFakeBoldText(true);
                    ImageView iv_red = v.findViewById(R.id.iv_tab_selected);
                    iv_red.setVisibility(View.VISIBLE);
                }catch (Exception e){

                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    LinearLayout ll_tab = (LinearLayout) getTabView(tab , tabLayout);
                    if (ll_tab != null) ll_tab.setPadding(0,0,0,0);
                    View v = tab.getCustomView();
                    TextView tv = v.findViewById(R.id.tv_tab);
                    tv.setTextColor(getResources().getColor(R.color.c_6e6e6e));
                    tv.getPaint().setFakeBoldText(false);
                    ImageView iv_red = v.findViewById(R.id.iv_tab_selected);
                    iv_red.setVisibility(View.GONE);
                }catch (Exception e){

                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The listener is already registered here, so moving to page 1 fires onTabUnselected for
        // tab 0 and onTabSelected for tab 1, which moves the selected style to the second tab.
        if(PreferencesUtils.themeAb()){
            viewPager.setCurrentItem(1);
        }

        // Logs "pv_themeB" when themeAb() is true and "pv_themeA" otherwise.
        MobclickAgent.onEvent(mContext , PreferencesUtils.themeAb()?"pv_themeB":"pv_themeA");

    }


        /**
         * Set in onAttachFragment once the video list page attaches; null before that.
         */
        private VideoListFragment listFragment;


    public static VideoThemeActivity newInstance(){
        VideoThemeActivity fragment = new VideoThemeActivity();
        return fragment;
    }
}
