/*
 * List fragment that shows an EasyRecyclerView and drives paged loading through a
 * ListContract.LoadCallback presenter. It also implements the adapter's error and more listeners
 * and overrides onLoadFailed. Arguments give rootId, pathId and whether loading waits until the
 * page becomes visible, and loaded guards against a second initial load. Failures switch between
 * the full error view and pausing the adapter's load-more. A grade-changed EventBus event triggers
 * a refresh.
 */
package com.melnodex.child.games.babysong.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.messagemgr.events.GradeEvents;
import com.melnodex.child.story.ui.view.easyrecyclerview.EasyRecyclerView;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoadableFragment extends BaseViewFragment implements RecyclerArrayAdapter.OnErrorListener, RecyclerArrayAdapter.OnMoreListener, ListContract.JsonLoadView {
    protected EasyRecyclerView recyclerView;
    protected ListContract.LoadCallback presenter;

    protected String pathId = "";
    protected int rootId;
    protected boolean refreshEnabled = true;
    protected boolean delayLoad = true;

    /**
     * Set once the first load has been started, by onActivityCreated or setUserVisibleHint;
     * onGradeChanged refreshes only when it is true.
     */
    protected boolean loaded;
    private RecyclerArrayAdapter adapter;

    @Override
    protected void onRetry() {
        // The error view does not hide itself, so it is hidden here before reloading.
        hideErrorView();
        loadData();
    }

    /**
     * Must run before a failure of a later page reaches onLoadFailed, which uses this
     * adapter.
     */
    protected void setupAdapter(RecyclerArrayAdapter adapter) {
        this.adapter = adapter;
        // 将本页面注册为适配器的监听者
        adapter.setErrorListener(this);
        adapter.setMoreListener(this);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup contentContainer, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_recycle_view, contentContainer, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = (EasyRecyclerView) getView().findViewById(R.id.rv_list);
        presenter = createPresenter();
        Bundle bundle = getArguments();
        if (null != bundle) {
            rootId = bundle.getInt("root_id");
            delayLoad = bundle.getBoolean("is_delay", true);
            // A missing or empty pathid falls back to rootId as text, e.g. root_id 7 gives pathId
            // "7". With no arguments at all, pathId stays empty and rootId stays 0.
            String pid = bundle.getString("pathid");
            if (!TextUtils.isEmpty(pid)) {
                pathId = pid;
            } else {
                pathId = "" + rootId;
            }
        }
        // Loads at once when delayed loading is off or the fragment is already visible, and sets
        // loaded so setUserVisibleHint does not load a second time.
        if (!isDelayLoadEnabled() || getUserVisibleHint()) {
            loadData();
            loaded = true;
        }
    }

    protected boolean isDelayLoadEnabled() {
        return delayLoad;
    }

    protected boolean isLoadPostponed() {
        return false;
    }

    protected boolean isLoadAllowed() {
        return true;
    }

    protected ListContract.LoadCallback createPresenter() {
        return new ListPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered in onStart but removed only here, so the fragment keeps receiving events
        // while stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onErrorClick() {
        if (adapter != null) {
            // Does nothing until setupAdapter has stored an adapter.
            adapter.resumeMore();
        }
    }

    @Override
    public void showJsonResult(JSONObject jsonObj, boolean isFirstPage) {

    }

    @Override
    public void onErrorShow() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGradeChanged(GradeEvents.GradeChangedEvent ev) {
        // Ignored until the first load has started, so a delayed page that was never shown does
        // not load early. The reload passes refresh true, and onLoadFailed ignores refresh
        // failures.
        if (isLoadAllowed() && presenter != null && loaded) {
            hideErrorView();
            hideEmptyView();
            presenter.loadPage(rootId, true);
        }
    }

    @Override
    public void onMoreShow() {
        // Each time the adapter shows its load-more footer, this makes the same presenter call as
        // the first load, with refresh false.
        loadData();
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // presenter is null before onActivityCreated; a hint that arrives that early is handled by
        // the check in onActivityCreated instead.
        if (isVisibleToUser && isDelayLoadEnabled() && presenter != null && !loaded) {
            showProgressView();
            // Handler() needs a Looper on the calling thread. The load waits 220 ms when
            // isLoadPostponed is true and is posted at once otherwise.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, isLoadPostponed() ? 220 : 0);
            // Set right away, before the posted load runs, so another visible hint in the meantime
            // cannot queue a second load.
            loaded = true;
        }
    }

    protected void refreshData() {
        presenter.loadPage(rootId, true);
    }

    @Override
    public void onLoadFailed(final int page, boolean refresh) {
        // Refresh failures are ignored. Page 0 shows the full error view; a later page
        // pauses the adapter's load-more.
        if (!refresh) {
            if (page == 0) {
                showErrorView();
            } else {
                adapter.pauseMore();
            }
        }
    }

    protected void loadData() {
        presenter.loadPage(rootId, false);
    }

    /**
     * Pads the fragment's root view, so it must be called while the view exists, between
     * onCreateView and onDestroyView.
     */
    protected void setPadding2(int left, int top, int right, int bottom) {
        getView().setPadding(left, top, right, bottom);
    }

}
