/*
 * Loads, auctions and displays Huawei HMS banner and native ads inside a container view for a
 * larger banner framework. The direct path (loadByType, loadBannerAd, loadFeedAd2, refresh) stores
 * the context, container and config and puts an ad straight on screen. The bidding path
 * (preloadAds, loadAds) wraps each loaded ad in an AdCandidate with a price for an outside
 * auction. After that auction, prepareWinner and showWinningAd handle the winner, and
 * notifyBidResult reports and destroys a loser. The bannerView and nativeAd fields hold the shown
 * ads so closes, stop and release can destroy them.
 */
package com.melnodex.child.story.ui.view.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.config.ADPlt;
import com.melnodex.child.story.config.BannerType;
import com.melnodex.child.story.config.TopADConf;
import com.melnodex.child.story.util.AdCandidate;
import com.melnodex.games.earlyedu.R;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.BiddingInfo;
import com.huawei.hms.ads.BiddingParam;
import com.huawei.hms.ads.VideoConfiguration;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.ads.nativead.DislikeAdListener;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;

/**
 * Huawei Ad Banner
 */
public class HuaweiAdController extends BaseBannerAd
{
    /**
     * Banner currently attached to a container, set by loadBannerAd or by showWinningAd for a
     * winning banner; stop and release destroy it.
     */
    private BannerView bannerView;
    /**
     * Native ad currently bound to a view; the close button and dislike handlers destroy it and
     * set it to null so later checks skip it.
     */
    private NativeAd nativeAd;
    private static final int REQUEST_CODE = 99;

    /**
     * Requests one native ad for the fixed slot ID and, once loaded, binds it into a freshly
     * inflated layout that replaces everything in container. context and container must already be
     * set, which loadFeedAd2 does.
     */
    private void requestNativeAd()
    {
        // Destroys the previous native ad before asking for a new one, so a refresh does not keep
        // the old ad alive next to the new one.
        if (nativeAd != null)
            nativeAd.destroy();

        NativeAdLoader.Builder builder = new NativeAdLoader.Builder(context, "e2x163d92c");

        boolean isPlayMute = false;
        int playMode = 0;

        // Videos start with sound, since the mute flag is false, and use auto-play network mode 0;
        // the same configuration is applied again to the loaded ad below.
        VideoConfiguration videoConfiguration = new VideoConfiguration.Builder().setStartMuted(isPlayMute).setAutoPlayNetwork(playMode).build();

        builder.setNativeAdOptions(
                new NativeAdConfiguration.Builder()
                        .setVideoConfiguration(videoConfiguration)
                        .setRequestCustomDislikeThisAd(true)
                        .setChoicesPosition(3)
                        .build());

        NativeAdLoader loader = builder.setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {

                ad.setVideoConfiguration(videoConfiguration);
                nativeAd = ad;

                NativeView parent = (NativeView) LayoutInflater.from(context).inflate(R.layout.huawei_native_ad,null);
                bindNativeAdViews(ad, parent);
                // Clearing the container first leaves only this native view, dropping any banner
                // or earlier native view.
                container.removeAllViews();
                container.addView(parent);
                // On dislike the ad is destroyed and only its own view is removed; unlike
                // showNativeAd, closeListener is not notified here.
                ad.setDislikeAdListener(new DislikeAdListener() {
                    @Override
                    public void onAdDisliked() {
                        if (null != nativeAd) {
                            nativeAd.destroy();
                            nativeAd = null;
                        }
                        container.removeView(parent);
                    }
                });
            }
        }).setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed(int errorCode) {
                // Failures are only logged, so the container keeps whatever it showed before.
                Log.i("onAdLoaded native fa" , errorCode +"");
            }
        }).build();

        // The request carries bidding parameters for the same slot ID, a TMax of 500 and template
        // support.
        AdParam.Builder buider = new AdParam.Builder();
        buider.addBiddingParamMap("e2x163d92c", new BiddingParam());
        buider.setTMax(500);
        buider.setSupportTemplate(true);
        loader.loadAd(buider.build());
    }

    /**
     * Wires the layout's title, media, source and call-to-action views to the ad's content and
     * installs the close button handler. Source and call-to-action views become INVISIBLE when the
     * ad has no text for them, which hides them but keeps their layout space.
     */
    private void bindNativeAdViews(NativeAd ad, NativeView parent) {
        parent.setTitleView(parent.findViewById(R.id.ad_title));
        ((TextView) parent.getTitleView()).setText(ad.getTitle());

        parent.setMediaView(parent.findViewById(R.id.ad_media));
        parent.getMediaView().setMediaContent(ad.getMediaContent());

        parent.setAdSourceView(parent.findViewById(R.id.ad_source));
        parent.setCallToActionView(parent.findViewById(R.id.ad_call_to_action));

        if (ad.getAdSource() != null) { ((TextView) parent.getAdSourceView()).setText(ad.getAdSource()); }
        parent.getAdSourceView().setVisibility(ad.getAdSource() != null ? View.VISIBLE : View.INVISIBLE);
        if (ad.getCallToAction() != null) { ((Button) parent.getCallToActionView()).setText(ad.getCallToAction()); }
        parent.getCallToActionView().setVisibility(ad.getCallToAction() != null ? View.VISIBLE : View.INVISIBLE);
        // The close button destroys the current ad and then notifies closeListener, but does not
        // remove the view from its parent itself.
        parent.findViewById(R.id.iv_close_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != nativeAd) {
                    nativeAd.destroy();
                    nativeAd = null;
                }
                if (null != closeListener) {
                    closeListener.onAdClose();
                }
            }
        });
        // Runs after every child view is assigned, so all of them are set when the ad is attached
        // to the NativeView.
        parent.setNativeAd(ad);
    }

    /**
     * Shows a native ad that won an auction in group. A null ad is ignored; a different ad held in
     * nativeAd is destroyed first, while passing the same ad again keeps it alive and rebinds it
     * to a new view.
     */
    private void showNativeAd(Context context,NativeAd ad,ViewGroup group){
        Log.i("onAdLoaded" , "showBanner hw feed");
        if(null == ad){
            return;
        }
        if (null != nativeAd && nativeAd != ad) {
            nativeAd.destroy();
        }
        nativeAd = ad;
        NativeView parent = (NativeView) LayoutInflater.from(context).inflate(R.layout.huawei_native_ad,null);
        bindNativeAdViews(ad, parent);
        group.removeAllViews();
        group.addView(parent);
        // Dislike destroys the ad, removes its view from group and then notifies closeListener.
        ad.setDislikeAdListener(new DislikeAdListener() {
            @Override
            public void onAdDisliked() {
                if (null != nativeAd) {
                    nativeAd.destroy();
                    nativeAd = null;
                }
                group.removeView(parent);
                if (null != closeListener) {
                    closeListener.onAdClose();
                }
            }
        });
    }

    @Override
    public void release() {
        if(null != handler){
            handler.removeCallbacksAndMessages(null);
        }
        if(null != bannerView){
            bannerView.destroy();
        }
        if(null != nativeAd){
            nativeAd.destroy();
        }
    }

    @Override
    public void stop() {
        if(null != handler){
            handler.removeCallbacksAndMessages(null);
        }
        if(null != bannerView){
            bannerView.destroy();
        }
        if(null != nativeAd){
            nativeAd.destroy();
        }
    }

    @Override
    public void loadBannerAd(Context context, TopADConf conf, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.conf = conf;
        Log.i("HuaweiBannerAD" , "bannerView");
        if(null != bannerView){
            bannerView.destroy();
        }
        bannerView = new BannerView(context);
        container.removeAllViews();
        container.addView(bannerView);
        bannerView.setAdId("s2wf05r0no");
        bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);
        bannerView.setBannerRefresh(30);
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);

        // This listener is set after loadAd is called and only logs results; nothing is reported
        // to closeListener or any load listener.
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailed(int errorCode) {
                Log.i("HuaweiBannerAD" , "onAdFailed "+errorCode);
            }

            @Override
            public void onAdLoaded() {
                Log.i("HuaweiBannerAD" , "onAdLoaded ");
            }
        });
    }

    @Override
    public void preloadAds(Context context, BaseBannerAd.AdLoadListener listener){
        Log.i("onAdLoaded" , "loadHWBanner");
        final BannerView bannerView = new BannerView(context);
        bannerView.setAdId("s2wf05r0no");
        bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);
        bannerView.setBannerRefresh(30);
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);

        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the banner is passed on to closeListener.
                if (null != closeListener) {
                    closeListener.onAdClose();
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                Log.i("onAdLoaded" , " HW BANNER onAdFailed "+errorCode);
                // Failure is reported with status 3 and no ad or price.
                AdCandidate adCandidate = new AdCandidate();
                adCandidate.platform = ADPlt.HW;
                adCandidate.status = 3;
                if(null != listener){
                    listener.onAdFailed(adCandidate);
                }
                // Clearing the listener stops any later callbacks from this banner from reaching
                // listener again.
                bannerView.setAdListener(null);
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLeave() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                Log.i("onAdLoaded" , "HW BANNER onAdLoaded ");
                // Success is reported with status 2 and the banner object itself, so showWinningAd
                // and notifyBidResult can take it back from the candidate.
                AdCandidate adCandidate = new AdCandidate();
                adCandidate.platform = ADPlt.HW;
                adCandidate.status = 2;
                adCandidate.ad  = bannerView;
                // Example: a bidding price of 1.239 becomes (int) 123.9 = 123; the cast truncates
                // rather than rounds.
                if(bannerView.getBiddingInfo() != null && bannerView.getBiddingInfo().getPrice() != null){
                    // 单位 : 分
                    adCandidate.price = (int) (bannerView.getBiddingInfo().getPrice() * 100);
                }
                // A banner with no bidding info, or a price under 0.01 such as 0.009 (0.9
                // truncated to 0), would otherwise bid 0, so it gets a floor of 100.
                if(adCandidate.price == 0){
                    adCandidate.price  =100;
                }
                if(null != listener){
                    listener.onAdLoaded(adCandidate);
                }
            }
        });
    }

    @Override
    public void loadFeedAd2(Context context,TopADConf cfg,ViewGroup container){
        this.context = context;
        this.container = container;
        this.conf = cfg;
        requestNativeAd();
    }

    @Override
    public void loadAds(Context context, AdLoadListener listener) {
        Log.i("onAdLoaded" , "hw native start load");
        NativeAdLoader.Builder builder = new NativeAdLoader.Builder(context, "e2x163d92c");
        builder.setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                Log.i("onAdLoaded" , "hw onNativeAdLoaded");
                AdCandidate candidate = new AdCandidate();
                candidate.platform = ADPlt.HW;
                candidate.status = 2;
                candidate.ad  = ad;

                // Same conversion as the banner path: a price of 0.5 gives 50.
                if(ad.getBiddingInfo() != null && ad.getBiddingInfo().getPrice() != null){
                    // 单位 : 分
                    candidate.price = (int) (ad.getBiddingInfo().getPrice() * 100);
                }
                if(null != listener){
                    listener.onAdLoaded(candidate);
                }
            }
        }).setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed(int i) {

                // The failure report mirrors the banner path: status 3, no ad.
                AdCandidate adCandidate = new AdCandidate();
                adCandidate.platform = ADPlt.HW;
                adCandidate.status = 3;
                if(null != listener){
                    listener.onAdFailed(adCandidate);
                }
            }
        });

        // This bidding request starts videos muted, uses choices position 2 and asks for multiple
        // images, which differs from the settings in requestNativeAd.
        VideoConfiguration adConfiguration = new VideoConfiguration.Builder().setStartMuted(true).build();
        NativeAdConfiguration configuration = new NativeAdConfiguration.Builder().setChoicesPosition(
                2).setVideoConfiguration(adConfiguration)
                .setRequestMultiImages(true)
                .build();

        AdParam.Builder buider = new AdParam.Builder();
        buider.addBiddingParamMap("e2x163d92c", new BiddingParam());
        buider.setTMax(500);
        buider.setSupportTemplate(true);

        // The options are set on the builder before build, so the loader carries them when loadAd
        // runs.
        builder.setNativeAdOptions(configuration).build().loadAd(buider.build());
    }

    @Override
    public void notifyBidResult(AdCandidate candidate, boolean biddingResult, int price) {
        Object adObject = candidate.ad;
        if(null == adObject){
            return;
        }
        // Bidding info is read before each destroy call, so it is taken while the ad is still
        // live.
        BiddingInfo info = null;
        if(adObject instanceof NativeAd){
            NativeAd nativeAd = (NativeAd) adObject;
            info = nativeAd.getBiddingInfo();
            nativeAd.destroy();
        } else if(adObject instanceof BannerView){
            BannerView bannerView = (BannerView) adObject;
            info = bannerView.getBiddingInfo();
            bannerView.destroy();
        }
        if(null != info && !TextUtils.isEmpty(info.getLurl())) {
            String loseReportUrl = info.getLurl();

            // Example: a price of 250 puts "2.5" into AUCTION_PRICE, since 250 / 100.0 = 2.5.
            loseReportUrl = loseReportUrl
                    // 赢价 单位是元
                    .replace("AUCTION_PRICE", "" + ((double) price) / 100 )
                    // 竞败原因码
                    .replace("AUCTION_LOSS", "102")
                    // 货币 人民币
                    .replace("AUCTION_CURRENCY", "CNY")

                    // app包名
                    .replace("AUCTION_APP_PKG", "")
                    // cp_id
                    .replace("AUCTION_CP_ID", "1")
            ;

            // All three callbacks are empty, so the response or any error of this report is
            // ignored.
            NetworkRequest request = new NetworkRequest();
            request.setUrl(loseReportUrl);

            NetworkManager2.getInstance().request(request, new NetworkCallbacks.CacheCallback<String>() {
                @Override
                public void onCacheResult(final String ret) {

                }
            }, false, new NetworkCallbacks.RemoteCallback2<String>() {
                @Override
                public void onRemoteResult(final String ret) {
                }
            }, new NetworkCallbacks.ErrorCallback() {
                @Override
                public void onError(HttpError error) {
                }
            });
        }
    }

    @Override
    public void loadByType(){
        if(conf.type == BannerType.FEED){
            loadFeedAd2(context,conf,container);
        } else {
            loadBannerAd(context,conf,container);
        }
    }

    @Override
    public void showWinningAd(Context context, AdCandidate winAdCandidate, ViewGroup bannerContainer) {
        Object adObject = winAdCandidate.ad;
        if(null == adObject){
            return;
        }
        if(adObject instanceof NativeAd){
            NativeAd nativeAd = (NativeAd) adObject;
            showNativeAd(context,nativeAd,bannerContainer);
        } else if(adObject instanceof BannerView){
             bannerView = (BannerView) adObject;
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(View.VISIBLE);
            // -1 is the value of MATCH_PARENT, so the banner fills the container in both
            // directions.
            bannerContainer.addView(bannerView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, -1));
            Log.i("onAdLoaded" , "showBanner hw banner");
        }
    }

    @Override
    public void prepareWinner(AdCandidate winner, int highest_price, int second_price) {
        Object adObject = winner.ad;
        if(null == adObject){
            return;
        }
        BiddingInfo info = null;
        if(adObject instanceof NativeAd){
            NativeAd nativeAd = (NativeAd) adObject;
            info = nativeAd.getBiddingInfo();
        } else if(adObject instanceof BannerView){
            BannerView bannerView = (BannerView) adObject;
            info = bannerView.getBiddingInfo();
        }
        if(null != info && !TextUtils.isEmpty(info.getLurl())) {
            String winReportUrl = info.getLurl();
            winReportUrl = winReportUrl
                    // 次高价 单位是元
                    .replace("SECOND_PRICE", "" + ((double) second_price) / 100)
                    // 竞价结果上报 赢了是 0
                    .replace("AUCTION_LOSS", "0")
                    // 货币使用方案 人民币
                    .replace("AUCTION_CURRENCY", "CNY")
            ;
            NetworkRequest request = new NetworkRequest();
            request.setUrl(winReportUrl);

            NetworkManager2.getInstance().request(request, new NetworkCallbacks.CacheCallback<String>() {
                @Override
                public void onCacheResult(final String ret) {

                }
            }, false, new NetworkCallbacks.RemoteCallback2<String>() {
                @Override
                public void onRemoteResult(final String ret) {
                }
            }, new NetworkCallbacks.ErrorCallback() {
                @Override
                public void onError(HttpError error) {
                }
            });
        }
    }

    @Override
    public void refresh(){
        requestNativeAd();
    }
}
