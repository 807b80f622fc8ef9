/*
 * Base screen for managing per-tab lists (watch history by default): a pager of BaseManageFrg
 * pages with a tab indicator, an edit mode with select-all and delete, and a storage usage line.
 * onCreate calls the subclass hooks in this order: initExtra, getPageTitle, setupTitles, then
 * setupFragments through initViewPager. Select-all and delete go to the fragment at currentPage,
 * which reports back through onCountChanged and onAllDeleted. Download progress and delete events
 * from EventBus refresh the size line between register in onCreate and unregister in onDestroy.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.ThrottleUtils;
import com.melnodex.child.story.ui.view.NoScrollViewPager;
import com.melnodex.child.story.util.SpaceUtils;
import com.melnodex.games.earlyedu.R;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class BaseMgtActivity extends AppCompatActivity implements View.OnClickListener, BaseManageFrg.SelectionListener {


    /**
     * Tab labels filled by setupTitles. The indicator indexes them by page, so their order and
     * count should match fragments.
     */
    private ArrayList<String> titles = new ArrayList<>();

    private ArrayList<BaseManageFrg> fragments = new ArrayList<>();
    private boolean isEditing = false;
    /**
     * Title views stored under their page index, so updateTitleColors can skip the one matching
     * currentPage.
     */
    ArrayList<ColorTransitionPagerTitleView> titleViews = new ArrayList<>();
    private View editLayout;
    private View divider;
    private TextView editButton;
    private TextView selectAllButton;
    private TextView deleteButton;
    private TextView sizeText;
    private NoScrollViewPager viewPager;
    /**
     * Updated only by the page change listener, so it stays 0 until the user moves off the first
     * page.
     */
    private int currentPage;
    /**
     * Read from the "rootId" intent extra, default 0, for subclasses to use.
     */
    protected int rootId;
    /**
     * When false, the edit button never enters edit mode; subclasses set it through setEditable.
     */
    private boolean editable = true;


    /**
     * 是否可以管理
     */
    private boolean isEditable() {
        return editable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_edit_activity);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏文字颜色为深色
        }
        final Intent intent = getIntent();
        rootId = intent.getIntExtra("rootId", 0);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        findViewById(R.id.v_back).setOnClickListener(this);
        editLayout = findViewById(R.id.v_edit);
        divider = findViewById(R.id.divider_edit);
        editButton = (TextView) findViewById(R.id.tv_edit);
        selectAllButton = (TextView) findViewById(R.id.tv_all);
        deleteButton = (TextView) findViewById(R.id.tv_del);
        sizeText = (TextView) findViewById(R.id.tv_size);
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // initExtra runs before the title and tab hooks, so a subclass can read intent data there
        // before building titles and fragments.
        initExtra();
        ((TextView) findViewById(R.id.tv_title)).setText(getPageTitle());
        setupTitles(titles);
        initIndicator();
        initViewPager();
        // Has no effect unless sizeText is already visible from the layout or from setSizeVisible.
        updateSizeText();
        EventBus.getDefault().register(this);
    }

    protected void initExtra() {

    }

    protected void setupFragments(ArrayList<BaseManageFrg> fragments) {
    }

    protected void setupTitles(ArrayList<String> titleList) {

    }

    protected String getPageTitle() {
        return "观看历史";
    }

    /**
     * Entering edit mode locks pager swiping and dims the other tab titles, and tab clicks are
     * refused while editing. So currentPage cannot change, and the same fragment is switched back
     * out of edit mode later.
     */
    private void toggleEditMode() {
        isEditing = !isEditing;
        editButton.setText(getString(isEditing ? R.string.his_edit_cancel : R.string.his_edit));
        editLayout.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        divider.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        if (isEditing) {
            fragments.get(currentPage).setEditMode(true);
            viewPager.setNoScroll(true);
            updateTitleColors(false);

        } else {
            fragments.get(currentPage).setEditMode(false);
            viewPager.setNoScroll(false);
            updateTitleColors(true);
        }
    }

    private void initIndicator() {
        CommonNavigator mCommonNavigator = new CommonNavigator(this);
        mCommonNavigator.setAdjustMode(true);
        mCommonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // 设置线的模式不延伸
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(getResources().getColor(R.color.btn_text_color_blue));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.edit_pager_text_normal));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.btn_text_color_blue));
                colorTransitionPagerTitleView.setText(titles.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditing) {
                            ToastUtil.show("目前正在编辑状态，无法切换");
                        } else {
                            viewPager.setCurrentItem(index);
                        }
                    }
                });
                // Inserted at the adapter's index so titleViews positions line up with pager
                // positions.
                titleViews.add(index, colorTransitionPagerTitleView);
                return colorTransitionPagerTitleView;
            }
        });

        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        magicIndicator.setNavigator(mCommonNavigator);
        // Keeps the indicator's selection and scroll in step with the pager.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void initViewPager() {
        setupFragments(fragments);
        // Every fragment gets this activity as its selection listener before the adapter is
        // attached.
        for (BaseManageFrg frg : fragments) frg.setSelectionListener(this);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                onPageSelected2(i);
            }
        });
    }

    protected void onPageSelected2(int i) {

    }

    /**
     * true restores the normal colour and false applies the dimmed one. The current page's title
     * is skipped in both cases, so it keeps its selected colour.
     */
    private void updateTitleColors(boolean b) {
        if (titleViews == null || titleViews.size() == 0)
            return;
        for (int i = 0; i < titleViews.size(); i++) {
            ColorTransitionPagerTitleView titleView = titleViews.get(i);
            if (titleView != null && currentPage != i)
                titleView.setTextColor(getResources().getColor(b ? R.color.edit_pager_text_normal : R.color.edit_pager_text_unedit));
        }
    }

    private boolean hasWatchRecord() {
        // Edit mode opens only if the current page reports at least one item; otherwise a toast is
        // shown instead.
        int count = fragments.get(currentPage).getDataCount();
        if (count > 0)
            return true;
        else {
            ToastUtil.show("您还没有观看记录，无法编辑，快去观看吧");
            return false;
        }
    }

    public void setSizeVisible(boolean visible) {
        if (visible) {
            sizeText.setVisibility(View.VISIBLE);
            updateSizeText();
        } else
            sizeText.setVisibility(View.GONE);

    }

    /**
     * The total is video size plus book size, shown as "0B" if formatting yields an empty string.
     * It is filled into the remain_space template together with the remaining free space.
     */
    public void updateSizeText() {
        if (sizeText.getVisibility() != View.VISIBLE)
            return;
        long videoSize = SpaceUtils.getVideoSize();
        long bookSize = SpaceUtils.getBookSize();
        String totalSize = FileUtils.formatSize(videoSize + bookSize);
        String remainSize = SpaceUtils.getRemainSpace();
        sizeText.setText(String.format(getResources().getString(R.string.remain_space), TextUtils.isEmpty(totalSize) ? "0B" : totalSize, remainSize));
    }

    @Override
    public void onCountChanged(int total, int selectedCount) {
        // Equal counts switch the label to deselect-all, which includes total 0 with 0 selected.
        // With 0 selected, the delete label drops its count and uses the same red at 0x80 alpha,
        // about half opacity.
        if (selectedCount == total) {
            selectAllButton.setText("取消全选");
        } else {
            selectAllButton.setText("全选");
        }
        if (selectedCount == 0) {
            deleteButton.setText("删除");
            deleteButton.setTextColor(Color.parseColor("#80ff6e6e"));
        } else {
            deleteButton.setText(String.format(getResources().getString(R.string.his_del_count), selectedCount));
            deleteButton.setTextColor(Color.parseColor("#ff6e6e"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first; only a back press outside edit mode closes the screen.
        if (isEditing)
            toggleEditMode();
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_back:
                finish();
                break;
            case R.id.tv_all:
                fragments.get(currentPage).toggleSelectAll();
                break;
            case R.id.tv_del:
                deleteSelected();
                break;
            case R.id.tv_edit:
                // This check also runs when leaving edit mode, so the button turns it off only
                // while the current page still has data and editable is true.
                if (isEditable() && hasWatchRecord())
                    toggleEditMode();
                break;
        }
    }

    private void deleteSelected() {
        fragments.get(currentPage).deleteSelected();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void onAllDeleted() {
        // Flips the edit state rather than forcing it off, so it relies on being called only while
        // editing.
        toggleEditMode();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdateUI(DownloadEvents.DownloadProgressEvent progressEvent) {
        // Progress events refresh the size line only when ThrottleUtils.isAllowed grants the
        // "DownUpdateF" key with a 6000 ms window. Delete events refresh it every time.
        if (ThrottleUtils.isAllowed("DownUpdateF", 6000L))
            updateSizeText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownDelEvent delEvent) {
        updateSizeText();
    }

}
