package com.melnodex.child.story.ui.frg;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.ui.widget.DuoImageView;

/**
 * A page with a title bar (back button, title, right button) above the content from createView.
 */
public abstract class BaseTitleFrg extends BaseFragment {
    /** The bean a page shows; subclasses use one of these names. */
    public CommonBean parentBean, catBean, commonBean, mShowInfo;
    public boolean showVipGuide;
    /** A root page (tab) has no back button. */
    public boolean isRootFrg;
    public boolean showTitleBar = true;
    public boolean refreshEnabled = true;
    /** false when the page draws its own header, so the title bar is not loaded. */
    public boolean needLoad = true;

    protected View titleBar;
    protected TextView titleView;
    protected ImageView backBtn;
    protected DuoImageView rightBtn;
    protected ImageView titleRightBtn;
    protected View progressView;
    protected FrameLayout contentLayout;
    private LayoutInflater inflater;
    private EditText inputView;
    private int initialTab = -1;

    public LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getHostActivity());
        }
        return inflater;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        Context ctx = inflater.getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        // Pages are stacked over other pages (FragmentNavigator): each one covers what is under it.
        root.setBackgroundResource(com.melnodex.games.earlyedu.R.color.white);
        titleBar = createTitleBar(ctx);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(ctx, 48)));
        contentLayout = new FrameLayout(ctx);
        root.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        View content = createView(contentLayout);
        if (content != null) {
            contentLayout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (initialTab >= 0) {
            ViewPager pager = findPager(contentLayout);
            if (pager != null && pager.getAdapter() != null && initialTab < pager.getAdapter().getCount()) {
                pager.setCurrentItem(initialTab);
            }
        }
        titleView.setText(getTitle());
        if (isRootFrg) {
            backBtn.setVisibility(View.GONE);
        }
        setupTitleBar();
        if (!showTitleBar || !needLoad) {
            titleBar.setVisibility(View.GONE);
        }
        return root;
    }

    private View createTitleBar(Context ctx) {
        RelativeLayout bar = new RelativeLayout(ctx);
        int size = dp(ctx, 48);
        backBtn = new ImageView(ctx);
        backBtn.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        backBtn.setScaleType(ImageView.ScaleType.CENTER);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(backBtn, lp);

        titleView = new TextView(ctx);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(titleView, lp);

        rightBtn = new DuoImageView(ctx);
        titleRightBtn = rightBtn;
        rightBtn.setVisibility(View.GONE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAlbum();
            }
        });
        lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(rightBtn, lp);

        progressView = new ProgressBar(ctx);
        progressView.setVisibility(View.GONE);
        lp = new RelativeLayout.LayoutParams(dp(ctx, 24), dp(ctx, 24));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = size;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(progressView, lp);
        return bar;
    }

    protected static int dp(Context ctx, float v) {
        return (int) (v * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The tab the page's ViewPager opens on (applied once the content view is in place). */
    protected void setInitialTab(int index) {
        initialTab = index;
    }

    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewPager p = findPager(g.getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The content of the page, placed under the title bar. */
    protected View createView(ViewGroup container) {
        return createContentView(container);
    }

    protected View createContentView(ViewGroup container) {
        return null;
    }

    protected String getTitle() {
        return getPageTitle();
    }

    public String getPageTitle() {
        return title;
    }

    /** Lets a page set up the right button of its title bar. */
    protected void setupTitleBar() {
    }

    /** Action of the title bar's right button. */
    protected void submitAlbum() {
    }

    /** Hides the controls of the title bar. */
    protected void hideTitleBar() {
        backBtn.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
    }

    /** The page sits under the app's navigation panel, so its own title bar goes. */
    protected void fitNavigationPanel() {
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    protected boolean shouldShowEmpty() {
        return true;
    }

    protected void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /** mode SOFT_INPUT_SHOW opens the keyboard on input; it is closed when the page goes. */
    protected void bindInputView(int mode, EditText input) {
        inputView = input;
        if (mode == SOFT_INPUT_SHOW && input != null) {
            input.requestFocus();
            sendHandlerMessage(INPUT_METHOD_SHOW, input);
        }
    }

    @Override
    public void onDestroyView() {
        if (inputView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
        super.onDestroyView();
    }

    /** Pops this page off the back stack, or closes the activity when it is the last page. */
    protected void goBackOrFinish() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (isAdded() && fm.getFragments().size() > 1) {
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        } else {
            activity.finish();
        }
    }
}
