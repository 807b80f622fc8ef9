/*
 * Fetches native feed ads from the Baidu SDK into a queue and shows them one at a time in the
 * given container, rotating on a timer. loadFeedAd2 records the context, config and container. It
 * shows from the queue once the queue holds conf.capacity responses, and otherwise requests more;
 * a successful load appends the results and shows the next one. Each shown ad schedules
 * REFRESH_MESSAGE after conf.interval seconds, and the base handler turns that into refresh(),
 * which shows the next queued ad. Failed loads schedule RELOAD_MESSAGE after conf.retry seconds.
 */
package com.melnodex.child.story.ui.view.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.melnodex.child.story.App;
import com.melnodex.child.story.config.BannerType;
import com.melnodex.child.story.config.FeedADType;
import com.melnodex.child.story.config.TopADConf;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度
 */
public class BaiduBannerAd extends BaseBannerAd {

    /**
     * Created lazily on the first request with conf.posid and reused afterwards, so a later posid
     * is not applied to it.
     */
    private BaiduNativeManager baiduManager;
    /**
     * FIFO queue of fetched responses; each show removes at least the response it displays, plus
     * any expired ones ahead of it.
     */
    private List<NativeResponse> responses = new ArrayList<>();

    /**
     * Shows the first still-available queued response, or falls back to a new fetch when nothing
     * usable is left.
     */
    private void showNextFeedAd() {
        if (responses.size() <= 0) {
            loadFeedAd2(context, conf, container);
            return;
        }

        NativeResponse response = null;
        // Drops expired responses from the head; for a queue of [expired, valid, valid], the
        // second is shown and one stays queued.
        while (responses.size() > 0) {
            NativeResponse tmp = responses.remove(0);
            if (tmp.isAdAvailable(App.getInstance())) {
                response = tmp;
                break;
            }
        }

        if (response == null) {
            loadFeedAd2(context, conf, container);
            return;
        }

        // The container holds only one ad view at a time, so the previous ad is removed first.
        container.removeAllViews();

        ConstraintLayout view = null;
        if (conf.showtype == FeedADType.IMAGE_LEFT) {
            view = new FeedImageLeftView(context);
            ((FeedImageLeftView) view).setFeedMessage(response.getIconUrl(), response.getTitle(), response.getDesc());
            ((FeedImageLeftView) view).setLogo(response.getBaiduLogoUrl());
            container.addView(view);

            ((FeedImageLeftView) view).setOnCloseClickListener(new AdDestroyable() {
                @Override
                public void destroy() {
                    container.removeAllViews();
                    handler.removeMessages(REFRESH_MESSAGE);
                    // conf.interval is in seconds, so 30 becomes 30000 ms; the container stays
                    // empty until that refresh shows the next ad.
                    handler.sendEmptyMessageDelayed(REFRESH_MESSAGE, conf.interval * 1000);
                }
            });

        } else {
            view = new FeedImageView(context);
            ((FeedImageView) view).setFeedMessage(response.getImageUrl(), response.getBaiduLogoUrl());
            container.addView(view);

            ((FeedImageView) view).setOnCloseClickListener(new AdDestroyable() {
                @Override
                public void destroy() {
                    container.removeAllViews();
                    handler.removeMessages(REFRESH_MESSAGE);
                    handler.sendEmptyMessageDelayed(REFRESH_MESSAGE, conf.interval * 1000);
                }
            });
        }
        // An empty listener still makes the whole ad view clickable.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Clearing first keeps at most one pending refresh, so repeated shows do not stack timers.
        handler.removeMessages(REFRESH_MESSAGE);
        handler.sendEmptyMessageDelayed(REFRESH_MESSAGE, conf.interval * 1000);
    }

    @Override
    public void loadFeedAd2(Context context, TopADConf conf, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.conf = conf;

        // With capacity 3 and three responses queued, the next ad is shown without a network
        // request.
        if (responses.size() >= conf.capacity) {
            showNextFeedAd();
            return;
        }

        if (baiduManager == null) {
            baiduManager = new BaiduNativeManager((App.getInstance()), conf.posid);
        }
        // Cancels any pending retry so that only the outcome of this request schedules the next
        // one.
        if (handler != null) {
            handler.removeMessages(RELOAD_MESSAGE);
        }

        baiduManager.setAppSid(conf.appid);//设置应用 appsid
        RequestParameters requestParameters = new RequestParameters.Builder().build();

        baiduManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {

            @Override
            public void onNativeFail(int errCode, String message, NativeResponse response) {
                if (handler != null) {
                    // conf.retry is in seconds, e.g. 5 becomes a 5000 ms delay.
                    handler.sendEmptyMessageDelayed(RELOAD_MESSAGE, conf.retry * 1000);
                }
            }

            @Override
            public void onLpClosed() {

            }

            @Override
            public void onNoAd(int arg0, String arg1, NativeResponse arg2) {

            }

            @Override
            public void onNativeLoad(List<NativeResponse> infos) {
                if (infos == null || infos.isEmpty()) {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(RELOAD_MESSAGE, conf.retry * 1000);
                    }
                } else {
                    if (handler != null) {
                        handler.removeMessages(RELOAD_MESSAGE);
                    }
                    responses.addAll(infos);
                    // handler is null after release(), so responses that arrive later are queued
                    // but not shown.
                    if (handler != null) {
                        showNextFeedAd();
                    }
                }
            }

            @Override
            public void onVideoDownloadFailed() {

            }

            @Override
            public void onVideoDownloadSuccess() {

            }
        });
    }

    @Override
    public void loadBannerAd(Context context, TopADConf conf, ViewGroup container) {

    }

    @Override
    public void refresh() {
        showNextFeedAd();
    }

    @Override
    public void loadByType() {
        // Chooses the feed or banner path from conf.type, using the context and container stored
        // by the last load.
        if (conf.type == BannerType.FEED) {
            loadFeedAd2(context, conf, container);
        } else {
            loadBannerAd(context, conf, container);
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void preloadAds(Context context, AdLoadListener listener) {

    }

    @Override
    public void loadAds(Context context, AdLoadListener listener) {

    }

    @Override
    public void stop() {

    }
}
