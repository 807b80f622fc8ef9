package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * LoadableFrg for pages that drive their own requests: they set the load state themselves and may
 * hide the title bar.
 */
public abstract class DuoLoadableFrg extends LoadableFrg {
    public boolean showTitle = true;
    public boolean hasTitleBar = true;
    protected boolean loading;
    protected boolean isLoading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (isTitleHidden()) {
            titleBar.setVisibility(View.GONE);
        }
        return root;
    }

    /** Shows one of the STATE_* views. */
    protected void setLoadState(int state) {
        showState(state);
    }

    protected void showProgressView(int state) {
        showState(state);
    }

    public FragmentActivity getActivityOrNull() {
        return getActivity();
    }

    protected boolean isTitleHidden() {
        return !showTitle || !hasTitleBar;
    }

    protected String getTitleText() {
        return title;
    }

    @Override
    protected String getTitle() {
        return getTitleText();
    }

    /** Page name for statistics. */
    protected String getStatName() {
        return getClass().getSimpleName();
    }

    protected boolean isRefreshable() {
        return false;
    }

    /** true: load when the page first becomes visible. */
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected boolean isPreloadEnabled() {
        return isLazyLoad();
    }

    /** These pages start loading through their own loadData(). */
    @Override
    protected void loadDataWithLoading() {
        loadData();
    }

    @Override
    protected void refresh() {
        if (isRefreshable()) {
            super.refresh();
        }
    }

    /** Back from the title bar. */
    protected void onBackPressed() {
        super.goBackOrFinish();
    }

    @Override
    protected void goBackOrFinish() {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getStatName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getStatName());
    }
}
