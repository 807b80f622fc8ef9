/*
 * Loads and shows ads from the GDT (优量汇) SDK, either straight into a container or as candidates in
 * a bidding round. On the direct path, loadBannerAd puts a UnifiedBannerView into the container,
 * and loadFeedAd2 fetches a batch of native ads into pendingNativeAds, which showNextCachedAd then
 * shows one at a time; a failed load posts message 1000 to the inherited handler after 30 s. On
 * the bidding path, preloadAds (banner) and loadAds (native) report an AdCandidate with its eCPM
 * to an AdLoadListener, and notifyBidResult, prepareWinner and showWinningAd then settle the
 * round. The context, container and conf fields set by the load methods are reused by refresh and
 * loadByType, so one of those load calls must come first.
 */
package com.melnodex.child.story.ui.view.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.melnodex.child.story.config.ADPlt;
import com.melnodex.child.story.config.FeedADType;
import com.melnodex.child.story.config.TopADConf;
import com.melnodex.child.story.util.AdCandidate;
import com.melnodex.games.earlyedu.R;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优量汇广告控制器
 * 
 * 支持的广告类型：
 * 1. Banner广告 - 使用 UnifiedBannerView
 * 2. Feed广告 - 使用 NativeUnifiedAD
 * 
 */
public class GdtAdController extends BaseBannerAd {
        /**
         * Banner广告对象
         */
        private UnifiedBannerView banner;
        /**
         * Feed广告对象
         */
        private NativeUnifiedAD nativeAdLoader;
        // 广告对象
        /**
         * 原生广告
         */
        private NativeUnifiedADData nativeAd;

        /**
         * Queue of native ads that have loaded but not been shown yet: loadFeedAd2's callback
         * appends a whole batch, and showNextCachedAd takes ads from the front. release empties it
         * and stop leaves it as it is, so after stop the cached ads can still be shown later.
         */
        private List<NativeUnifiedADData> pendingNativeAds = new ArrayList<>();

        /**
         * Shows the oldest cached native ad in the shared container. When the queue is empty it
         * requests a new batch through loadFeedAd2 instead, whose callback comes back here once
         * ads arrive. Each call also re-arms message 1001 so the next rotation happens
         * conf.interval seconds later.
         */
        private void showNextCachedAd() {
                if (pendingNativeAds.size() <= 0) {
                        loadFeedAd2(context, conf, container);
                        return;
                }
                // Destroys the ad shown before, because the field is overwritten on the next line
                // and nothing else would free it.
                if (nativeAd != null) {
                        nativeAd.destroy();
                }
                nativeAd = pendingNativeAds.remove(0);
                Log.i("onAdLoaded initFeedView", nativeAd.getECPM() + "");
                container.removeAllViews();
                View targetView;
                List<View> clickViews = new ArrayList<>();
                // The configured showtype picks the layout: IMAGE_LEFT shows image, title and
                // description, and any other value shows only the image.
                if (conf.showtype == FeedADType.IMAGE_LEFT) {
                        FeedImageLeftView nativeView = new FeedImageLeftView(context);
                        targetView = nativeView;
                        nativeView.setFeedMessage(nativeAd.getImgUrl(), nativeAd.getTitle(), nativeAd.getDesc());
                        nativeView.setOnCloseClickListener(new AdDestroyable() {
                                @Override
                                public void destroy() {
                                        container.removeAllViews();
                                        handler.removeMessages(1001);
                                        // The close button hides the ad but keeps the rotation
                                        // going; removing first leaves at most one pending 1001
                                        // message, e.g. with interval 30 the next one fires 30000
                                        // ms after the close.
                                        handler.sendEmptyMessageDelayed(1001, conf.interval * 1000);
                                }
                        });
                } else {
                        FeedImageView nativeView = new FeedImageView(context);
                        targetView = nativeView;
                        nativeView.setFeedMessage(nativeAd.getImgUrl());
                        nativeView.setOnCloseClickListener(new AdDestroyable() {
                                @Override
                                public void destroy() {
                                        container.removeAllViews();
                                        handler.removeMessages(1001);
                                        handler.sendEmptyMessageDelayed(1001, conf.interval * 1000);
                                }
                        });
                }
                // bindAdToView takes a NativeAdContainer, so the layout view is wrapped in one
                // before being attached.
                NativeAdContainer nativeAdContainer = new NativeAdContainer(context);
                nativeAdContainer.addView(targetView);

                container.removeAllViews();
                container.addView(nativeAdContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                // Only the ad layout itself is registered as clickable.
                clickViews.add(targetView);

                nativeAd.bindAdToView(context, nativeAdContainer, null, clickViews);
                nativeAd.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADExposed() {

                        }

                        @Override
                        public void onADClicked() {

                        }

                        @Override
                        public void onADError(AdError adError) {

                        }

                        @Override
                        public void onADStatusChanged() {

                        }
                });
                // Restarts the rotation timer from now, so a manual refresh or a close does not
                // leave an older 1001 message queued as well.
                handler.removeMessages(1001);
                handler.sendEmptyMessageDelayed(1001, conf.interval * 1000);
        }

        /**
         * Shows one native ad that won a bid in the given group, always with the image-left layout
         * and whatever conf.showtype is. Unlike showNextCachedAd it schedules no rotation, and
         * closing notifies closeListener instead of re-arming a timer.
         */
        private void showNativeAd(final Context context, NativeUnifiedADData nativeAd0, final ViewGroup group) {
                // Kept in nativeAd as well, so stop and release reach this ad too.
                nativeAd = nativeAd0;
                Log.i("onAdLoaded initFeedView", nativeAd.getECPM() + "");
                group.removeAllViews();
                View targetView;
                List<View> clickViews = new ArrayList<>();
                FeedImageLeftView nativeView = new FeedImageLeftView(context);
                targetView = nativeView;
                nativeView.setFeedMessage(nativeAd.getImgUrl(), nativeAd.getTitle(), nativeAd.getDesc());
                nativeView.setOnCloseClickListener(new AdDestroyable() {
                        @Override
                        public void destroy() {
                                group.removeAllViews();
                                if (closeListener != null) {
                                        closeListener.onAdClose();
                                }
                        }
                });
                NativeAdContainer nativeAdContainer = new NativeAdContainer(context);
                nativeAdContainer.addView(targetView);

                group.removeAllViews();
                group.addView(nativeAdContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                clickViews.add(targetView);

                nativeAd.bindAdToView(context, nativeAdContainer, null, clickViews);
                nativeAd.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADExposed() {

                        }

                        @Override
                        public void onADClicked() {

                        }

                        @Override
                        public void onADError(AdError adError) {

                        }

                        @Override
                        public void onADStatusChanged() {

                        }
                });
        }

        public GdtAdController() {
        }

        @Override
        public void release() {
                // Besides what stop frees, release also empties the cache of loaded native ads; it
                // leaves handler messages to super.release.
                super.release();
                if (banner != null) {
                        banner.destroy();
                        banner = null;
                }
                if (nativeAd != null) {
                        nativeAd.destroy();
                        nativeAd = null;
                }
                pendingNativeAds.clear();
                if (shownBanner != null) {
                        shownBanner.destroy();
                        shownBanner = null;
                }
                if (shownNativeAd != null) {
                        shownNativeAd.destroy();
                        shownNativeAd = null;
                }
        }

        @Override
        public void stop() {
                if (banner != null) {
                        banner.destroy();
                        banner = null;
                }
                if (nativeAd != null) {
                        nativeAd.destroy();
                        nativeAd = null;
                }
                // Drops every pending handler message, including the 1000 retry and the 1001
                // rotation, so no reload or rotation runs after stop.
                if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                }
                if (shownBanner != null) {
                        shownBanner.destroy();
                        shownBanner = null;
                }
                if (shownNativeAd != null) {
                        shownNativeAd.destroy();
                        shownNativeAd = null;
                }
        }

        /**
         * 加载Banner广告
         * @param context 上下文
         * @param topConf 配置信息
         * @param container 广告容器
         */
        @Override
        public void loadBannerAd(final Context context, TopADConf topConf, final ViewGroup container) {
                this.context = context;
                this.container = container;
                conf = topConf;
                // The old banner is destroyed before the field is replaced; without this, every
                // reload would leave an SDK view behind.
                if (banner != null) {
                        banner.destroy();
                }
                if(handler!=null){
                        // Cancels any pending retry, because this call is itself a new load.
                        handler.removeMessages(1000);
                }
                
                // The context is cast to Activity, so this throws ClassCastException if it is
                // called with any other Context.
                banner = new UnifiedBannerView((Activity) context, "YOUR_GDT_BANNER_POS_ID", new UnifiedBannerADListener() {
                        @Override
                        public void onADReceive() {
                                container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                                // Reads the banner field, not a local, so this logs the eCPM of
                                // whichever banner the field holds when the callback runs.
                                Log.i("onAdLoaded banner", banner.getECPM() + "");
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                                if (handler != null) {
                                        // Schedules a retry 30 s later on message 1000.
                                        handler.sendEmptyMessageDelayed(1000, 30000L);
                                }
                        }

                        @Override
                        public void onADExposure() {

                        }

                        @Override
                        public void onADClosed() {
                                // When the user closes the banner, the whole container is hidden;
                                // the next loadBannerAd makes it visible again.
                                container.setVisibility(View.GONE);
                        }

                        @Override
                        public void onADClicked() {

                        }

                        @Override
                        public void onADLeftApplication() {

                        }
                });
                container.removeAllViews();
                // The container stays transparent until onADReceive sets it to white, so a banner
                // that is still loading or failed leaves no blank block.
                container.setBackgroundColor(ContextCompat.getColor(context, R.color.trans));
                container.setVisibility(View.VISIBLE);
                container.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                banner.loadAD();
        }

        /**
         * 预加载广告（Bidding方式）
         * @param context 上下文
         * @param listener 广告加载监听器
         */
        @Override
        public void preloadAds(final Context context, final AdLoadListener listener) {
                // Preloading replaces any banner from a previous round; the new one is not
                // attached to a view here, and showWinningAd attaches it if it wins.
                if (banner != null) {
                        banner.destroy();
                        banner = null;
                }
                banner = new UnifiedBannerView((Activity) context, "YOUR_GDT_BANNER_POS_ID", new UnifiedBannerADListener() {
                        @Override
                        public void onADReceive() {
                                // 广告加载成功，通知Bidding系统
                                if (banner != null) {
                                        AdCandidate candidate = new AdCandidate();
                                        candidate.platform = ADPlt.GDT;
                                        // Success candidates carry status 2 and the banner's eCPM
                                        // as price; failures carry status 3 and no price.
                                        candidate.status = 2;
                                        candidate.price = banner.getECPM();
                                        candidate.ad = banner;
                                        if (listener != null) {
                                                listener.onAdLoaded(candidate);
                                        }

                                }
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                                // 广告加载失败，通知Bidding系统
                                AdCandidate candidate = new AdCandidate();
                                candidate.platform = ADPlt.GDT;
                                candidate.status = 3;
                                // The failed banner still goes into the candidate, so
                                // notifyBidResult can destroy it later.
                                candidate.ad = banner;
                                if (listener != null) {
                                        listener.onAdFailed(candidate);
                                }
                        }

                        @Override
                        public void onADExposure() {

                        }

                        @Override
                        public void onADClosed() {
                                if (closeListener != null) {
                                        closeListener.onAdClose();
                                }
                        }

                        @Override
                        public void onADClicked() {

                        }

                        @Override
                        public void onADLeftApplication() {

                        }
                });
                banner.loadAD();
        }

        /**
         * 加载原生Feed广告
         * @param context 上下文
         * @param topConf 配置信息
         * @param container 广告容器
         */
        @Override
        public void loadFeedAd2(final Context context, TopADConf topConf, final ViewGroup container) {
                this.context = context;
                this.container = container;
                conf = topConf;
                // When the cache already holds at least capacity ads, no request is made and the
                // next cached ad is shown instead. For example, with capacity 3, a cache of 3
                // shows one ad and leaves 2, and the next call then requests 3 more.
                if (pendingNativeAds.size() >= topConf.capacity) {
                        showNextCachedAd();
                        return;
                }
                // A new loader is created on each call, and its listener captures this call's
                // context and container.
                nativeAdLoader = new NativeUnifiedAD(context, "YOUR_GDT_NATIVE_POS_ID", new NativeADUnifiedListener() {
                        @Override
                        public void onADLoaded(List<NativeUnifiedADData> nativeADDataList) {
                                // 处理广告加载成功回调
                                if (nativeADDataList == null || nativeADDataList.isEmpty()) {
                                        if (handler != null) {
                                                handler.sendEmptyMessageDelayed(1000, 30000L);
                                        }
                                        return;
                                }
                                // A successful load cancels any retry still queued from an earlier
                                // failure before the batch is cached and shown.
                                if (handler != null)
                                        handler.removeMessages(1000);
                                pendingNativeAds.addAll(nativeADDataList);
                                showNextCachedAd();
                        }

                        @Override
                        public void onNoAD(AdError error) {
                                if (handler != null) {
                                        handler.sendEmptyMessageDelayed(1000, 30000L);
                                }
                        }

                });
                // Asks for capacity ads at once, so a single request refills the whole rotation
                // queue.
                nativeAdLoader.loadData(topConf.capacity);
        }

        @Override
        public void loadAds(final Context context, final AdLoadListener listener) {
                // Bidding load of one native ad; the result is only reported to the listener and
                // is not shown or cached here.
                nativeAdLoader = new NativeUnifiedAD(context, "YOUR_GDT_NATIVE_POS_ID", new NativeADUnifiedListener() {
                        @Override
                        public void onADLoaded(List<NativeUnifiedADData> nativeADDataList) {
                                if (nativeADDataList != null && nativeADDataList.size() > 0) {
                                        NativeUnifiedADData targetAd = null;
                                        for (int i = 0; i < nativeADDataList.size(); i++) {
                                                NativeUnifiedADData tmpNativeAd = nativeADDataList.get(i);
                                                // The first ad is always taken, and any later ad
                                                // with eCPM of 0 or more replaces it. With eCPMs
                                                // [-1, 5, 3] the pick is the third ad (3); with [-1,
                                                // -1] it stays the first.
                                                if (targetAd == null || tmpNativeAd.getECPM() >= 0)
                                                        targetAd = tmpNativeAd;
                                        }
                                        if (targetAd != null) {
                                                AdCandidate candidate = new AdCandidate();
                                                candidate.platform = ADPlt.GDT;
                                                candidate.status = 2;
                                                candidate.price = targetAd.getECPM();
                                                candidate.ad = targetAd;

                                                if (listener != null) {
                                                        listener.onAdLoaded(candidate);
                                                }
                                                return;
                                        }

                                }

                                // Reached when the batch is null or empty, and reported the same
                                // way as onNoAD.
                                AdCandidate candidate = new AdCandidate();
                                candidate.platform = ADPlt.GDT;
                                candidate.status = 3;
                                if (listener != null) {
                                        listener.onAdFailed(candidate);
                                }
                        }

                        @Override
                        public void onNoAD(AdError error) {
                                AdCandidate candidate = new AdCandidate();
                                candidate.platform = ADPlt.GDT;
                                candidate.status = 3;
                                if (listener != null) {
                                        listener.onAdFailed(candidate);
                                }
                        }

                });
                // Requests exactly one ad for the bid.
                nativeAdLoader.loadData(1);
        }

        @Override
        public void notifyBidResult(AdCandidate candidate, boolean isWin, int loseScore) {
                Object adObj = candidate.ad;
                if (adObj == null) return;
                Map<String, Object> loseInfo = new HashMap<>();
                loseInfo.put("winPrice", loseScore);
                loseInfo.put("lossReason", isWin ? 1 : 10001);
                loseInfo.put("adnId", "2");
                // Only the two ad types made in this class are handled; an ad object of any other
                // type is ignored.
                if (adObj instanceof UnifiedBannerView) {
                        UnifiedBannerView ad = (UnifiedBannerView) adObj;
                        ad.sendLossNotification(loseInfo);
                        ad.destroy();
                } else if (adObj instanceof NativeUnifiedADData) {
                        NativeUnifiedADData ad = (NativeUnifiedADData) adObj;
                        ad.sendLossNotification(loseInfo);
                        ad.destroy();
                }
        }

        /**
         * The winning banner or native ad currently on screen, kept so that stop and release can
         * destroy it.
         */
        private UnifiedBannerView shownBanner;
        private NativeUnifiedADData shownNativeAd;

        @Override
        public void showWinningAd(Context context, AdCandidate candidate, ViewGroup group) {
                Object adObj = candidate.ad;
                if (adObj == null) return;

                if (adObj instanceof UnifiedBannerView) {
                        shownBanner = (UnifiedBannerView) adObj;
                        // Called with 0 on the winning banner before it is added to group.
                        shownBanner.setRefresh(0);
                        group.removeAllViews();
                        group.setVisibility(View.VISIBLE);
                        shownBanner.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                        // 将Banner添加到容器中
                        group.addView(shownBanner, new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT));
                        Log.i("onAdLoaded", "show gdt banner");

                } else if (adObj instanceof NativeUnifiedADData) {
                        // Also copied into nativeAd by showNativeAd, so the next showNextCachedAd
                        // destroys it when it shows a cached ad.
                        shownNativeAd = (NativeUnifiedADData) adObj;
                        this.showNativeAd(context, shownNativeAd, group);
                        Log.i("onAdLoaded", "show gdt native");
                }
        }

        @Override
        public void prepareWinner(AdCandidate candidate, int costPrice, int winPrice) {
                Object adObj = candidate.ad;
                if (adObj == null) return;
                Map<String, Object> winInfo = new HashMap<>();
                winInfo.put("expectCostPrice", costPrice);
                winInfo.put("highestLossPrice", winPrice);
                if (adObj instanceof UnifiedBannerView) {
                        ((UnifiedBannerView) adObj).sendWinNotification(winInfo);
                } else if (adObj instanceof NativeUnifiedADData) {
                        ((NativeUnifiedADData) adObj).sendWinNotification(winInfo);
                }
        }

        @Override
        public void refresh() {
                showNextCachedAd();
        }

        @Override
        public void loadByType() {
                loadBannerAd(context, conf, container);
        }
}
