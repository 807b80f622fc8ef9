/*
 * Builds a bottom bar of five equal-width tabs inside the activity's tab panel and keeps their
 * icons and label colors in step with the selected index. attach stores the activity and runs
 * initTabs, which inflates each tab, tags it with its position and selects MainActivity.startPage
 * without animation. Before that, setTab only records the requested index. A user click goes
 * through onClick to selectTab with animation, which stores currentIndex, notifies the registered
 * listener and repaints every tab through refreshTabs. iconViews and textViews are filled in
 * position order, so a list index equals the tab index.
 */
package com.melnodex.child.story.ui.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.ui.view.FloatingAudioOuterView;
import com.melnodex.child.story.util.DensityUtils;
import com.melnodex.games.earlyedu.R;
import com.github.florent37.viewanimator2.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

public class MainTabController implements View.OnClickListener {

    private static final String TAG = "maintabcontroller";

    private FragmentActivity activity;

    private LayoutInflater inflater;

    private int currentIndex;

    private FloatingAudioOuterView audioView;

    /**
     * Label text colors for the selected tab and for all the others.
     */
    private int selectedColor = Color.parseColor("#222222");
    private int unselectedColor = Color.parseColor("#6e6e6e");

    /**
     * One entry per tab position, read by initTabs into a per-tab Bundle under "pagetype".
     */
    private int[] pageTypes = { 8, 23, 24, 25, 24 };

    /**
     * normalIcons, selectedIcons and tabNames are parallel arrays indexed by tab position, and
     * initTabs reads positions 0 to 4 directly, so all of them must keep five entries in the same
     * order.
     */
    private int[] normalIcons = { R.drawable.ic_friend_normal,
            R.drawable.ic_rec_normal, R.drawable.ic_game_normal,
            R.drawable.ic_star_normal, R.drawable.ic_me_normal };

    private int[] selectedIcons = { R.drawable.ic_friend_selected,
            R.drawable.ic_rec_selected, R.drawable.ic_game_selected,
            R.drawable.ic_star_seletcted, R.drawable.ic_me_selected };

    private String[] tabNames = { "好朋友", "爱看", "乐玩", "明星", "我的" };

    /**
     * Index requested through setTab while ready is still false.
     */
    private int pendingTab = -1;

    private boolean ready = false;

    /**
     * Number of tabs added by initTabs; setTab accepts indexes 0 to tabCount - 1.
     */
    private int tabCount = 0;

    private LinearLayout mTabPanel = null;

    private List<ImageView> iconViews = new ArrayList<ImageView>();

    private List<TextView> textViews = new ArrayList<TextView>();

    private TabHost.OnTabChangeListener tabChangeListener = null;

    /**
     * The view is inflated without a parent, and its layout params come from addView in initTabs.
     * Position 2 also holds the floating audio view, whose progress width is 1 px plus 1 dp in
     * pixels, e.g. 4 px if dip2px(1.0F) returns 3. The icon and label are appended to the lists in
     * call order.
     */
    private View createTabView(int position) {
        View view = inflater.inflate(R.layout.main_tab_item, null);
        ImageView tabIcon = (ImageView) view.findViewById(R.id.iv_tab_icon);
        TextView tabName = (TextView) view.findViewById(R.id.iv_tab_name);
        tabIcon.setImageResource(normalIcons[position]);
        tabName.setText(tabNames[position]);
        if (position == 2) {
            audioView = (FloatingAudioOuterView) view.findViewById(R.id.v_floating_aucio);
            int wid = 1 + DensityUtils.dip2px(1.0F);
            audioView.setProgWidth(wid);
        }
        iconViews.add(tabIcon);
        textViews.add(tabName);
        return view;
    }

    private void initTabs() {

        inflater = LayoutInflater.from(activity);

        mTabPanel = (LinearLayout) activity.findViewById(R.id.main_tab_panel);

        // A width of 0 with weight 1 gives each tab an equal share of the panel; -1 is
        // MATCH_PARENT for the height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1);
        lp.weight = 1;

        // Lists are emptied so their positions start again at 0 and line up with the tags set
        // below.
        tabCount = 0;
        iconViews.clear();
        textViews.clear();
        for (int i = 0; i < 5; i++) {
            View view = createTabView(i);
            // onClick reads this tag back to get the tab index.
            view.setTag(i);
            view.setOnClickListener(this);
            view.setBackgroundResource(R.color.white);
            mTabPanel.addView(view, lp);
            Bundle b = new Bundle();
            b.putInt("pagetype", pageTypes[i]);
            b.putBoolean("showpadding", true);
            tabCount++;
        }
        // ready is set before the first selection, so setTab calls from here on take effect
        // immediately.
        ready = true;
        selectTab(MainActivity.startPage, false);
    }

    /**
     * 设置特定Tab显示
     *
     * @param index
     */
    private void selectTab(int index, boolean needAnim) {
        if (index < 0 || index > tabCount) {
            return;
        }
        currentIndex = index;
        if (tabChangeListener != null) {
            // The listener gets the index as a string, e.g. "3" for the fourth tab.
            tabChangeListener.onTabChanged("" + index);
        }
        refreshTabs(index, needAnim);
    }

    /**
     * Runs when the first shrink step of the click animation ends. It picks the selected icon only
     * if the tab is still current, so a tab that loses selection during the animation keeps its
     * normal icon.
     */
    private void updateIcon(int selectedIndex) {
        iconViews.get(selectedIndex)
                .setImageResource(selectedIndex == currentIndex ? selectedIcons[selectedIndex]
                        : normalIcons[selectedIndex]);
    }

    /**
     * Colors every label, then sets the icons. With animation, the selected icon shrinks to 0.7
     * and swaps its image, then bounces through 1.2, 0.9 and 1.05 before settling at 1.0. That
     * takes 100 + 30 + 100 + 90 + 80 + 40 = 440 ms.
     */
    private void refreshTabs(int index, boolean needAnim) {
        for (int i = 0; i < iconViews.size(); i++) {
            textViews.get(i).setTextColor(i == index ? selectedColor : unselectedColor);
            if (needAnim) {
                if (i == index) {
                    final ImageView view = iconViews.get(i);
                    final int selectedIndex = i;
                    ViewAnimator.animate(view).scale(0.7f).onStop(() -> updateIcon(selectedIndex))
                            .duration(100).thenAnimate(view).startDelay(30).scale(1.2f).duration(100)
                            .thenAnimate(view).scale(0.9f).duration(90)
                            .thenAnimate(view).scale(1.05f).duration(80).thenAnimate(view).scale(1.0f)
                            .duration(40).start();
                } else {
                    iconViews.get(i).setImageResource(i == index ? selectedIcons[i] : normalIcons[i]);
                }
            } else {
                // Without animation, every icon is switched at once.
                iconViews.get(i).setImageResource(i == index ? selectedIcons[i] : normalIcons[i]);
            }
        }
    }

    public MainTabController() {
    }

    public void attach(FragmentActivity fa) {
        activity = fa;
        initTabs();
    }

    /**
     * Programmatic selection, never animated; out-of-range indexes are ignored.
     */
    public void setTab(int index) {
        if (ready) {
            if (index >= 0 && index < tabCount) {
                selectTab(index, false);
            }
        } else {
            pendingTab = index;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int index = Integer.parseInt(v.getTag().toString());
            String str = "onTabChanged";
            Log.i(str, "" + currentIndex + "  " + index);
            // Clicking the tab that is already current does nothing and sends no listener call.
            if (currentIndex != index) {
                selectTab(index, true);
            }
        } catch (Exception e) {
            // A missing or non-numeric tag ends up here and is only logged.
            Logger.e(TAG, e);
        }
    }

    /**
     * A listener set before attach also receives the initial selection made in initTabs.
     */
    public void setOnTabChangeListener(TabHost.OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

}
