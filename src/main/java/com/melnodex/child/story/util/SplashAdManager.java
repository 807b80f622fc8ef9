/*
 * Runs a client-side price auction for a splash ad across several ad networks and then shows the
 * winner. startSplashAds resets the shared static state, starts the GDT and CSJ loads and posts a
 * timeout. Each network's load listener wraps its result in an AdCandidate and passes it to
 * addLoadedCandidate or addFailedCandidate. After two results, or when the timeout fires,
 * settleBidding picks the highest price, reports losses and the win to the networks, and answers
 * the SplashCallback with onBidWon or onNoAd. The caller then passes the winner to showSplash with
 * a container, and show, click and close events come back through the same callback.
 */
package com.melnodex.child.story.util;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTClientBidding;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.config.ADPlt;
import com.melnodex.games.earlyedu.R;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BiddingInfo;
import com.huawei.hms.ads.BiddingParam;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;
import com.huawei.hms.ads.splash.listener.SplashListener;
import com.huawei.hms.ads.splash.listener.SplashLoadListener;
import com.huawei.openalliance.ad.inter.HiAd;
import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashAdManager {

    /**
     * Platform of the current winner, assigned inside settleBidding's selection loop before any
     * loss is sent, so sendLoss can put the winner's id into Huawei loss URLs.
     */
    private static ADPlt winPlatform;

    /**
     * Load timeout in milliseconds; startSplashAds replaces it with the caller's value each round,
     * and it is also handed to the GDT SplashAD constructor.
     */
    private static int timeoutMs = 5000;


    /**
     * Latest SDK ad object per network, kept so listeners can read prices and destroyAll can
     * release them; startSplashAds does not reset these.
     */
    private static CSJSplashAd csjAd;

    private static SplashAd bdAd;

    private static SplashAD gdtAd;

    private static com.huawei.hms.ads.splash.SplashAd hwAd;

    /**
     * Receiver of auction results and display events for the current round; most uses check it for
     * null first.
     */
    private static SplashCallback callback;

    /**
     * Winning candidate once settleBidding has found a loaded ad; the CSJ render-fail listener
     * reads it to decide whether to report.
     */
    private static AdCandidate winner;

    /**
     * Winning price, in the same integer units as AdCandidate.price; reset to 0 per round and read
     * by notifyWin and sendLoss.
     */
    private static int winPrice;

    /**
     * Highest price among loaded non-winners, 0 when only one ad loaded; sent with the win notice.
     */
    private static int secondPrice;

    /**
     * Results counted this round, loaded or failed; reaching 2 triggers settlement, matching the
     * two networks startSplashAds loads.
     */
    private static int loadCount;

    /**
     * Candidates of this round in arrival order; recreated by startSplashAds, so findCandidate and
     * settleBidding need that call first.
     */
    private static List<AdCandidate> candidates;

    /**
     * Set on the first settleBidding call so a later result or the timeout cannot settle the same
     * round twice.
     */
    private static boolean biddingSettled;

    /**
     * Set when the timeout fires; a candidate that loads afterwards gets a loss report instead of
     * joining the auction.
     */
    private static boolean timedOut;

    /**
     * Identifies the current round, so a timeout from an earlier round is ignored.
     */
    private static int roundId;

    private static final int MODE_LOAD_ONLY = 0;
    /**
     * MODE_SHOW is the mode argument of the Huawei setAdParam call.
     */
    private static final int MODE_SHOW      = 1;

    /**
     * 展示开屏广告
     */
    public static void showSplash(AdCandidate splash, FrameLayout view) {
        // Dispatches by platform; any other platform falls to default, so nothing is shown and no
        // callback fires.
        Log.i("onAdLoaded showSplash", splash.platform + "");
        switch (splash.platform) {
            case TT:
                showCsjSplash(splash, view);
                break;
            case BD:
                showBaiduSplash(splash, view);
                break;
            case GDT:
                showGdtSplash(splash, view);
                break;
            case HW:
                showHwSplash(splash, view);
                break;
            default:
                break;
        }
    }

    private static void showBaiduSplash(final AdCandidate splash, FrameLayout view) {
        // Baidu renders into the container itself; its close, skip and click events arrive through
        // the listener built in loadBaiduAd.
        SplashAd bdAd = (SplashAd) splash.ad;
        bdAd.show(view);
    }

    private static void showCsjSplash(final AdCandidate splash, final FrameLayout view) {
        final CSJSplashAd splashAd = (CSJSplashAd) splash.ad;
        // The view is attached before the listener is set; the listener forwards show, click and
        // close with the candidate passed in, not one looked up from the list.
        final View mSplashView = splashAd.getSplashView();
        view.addView(mSplashView);
        splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {

            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                if (callback != null) {
                    callback.onShown(splash);
                }
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                if (callback != null) {
                    callback.onClick(splash);
                }
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                if (callback != null) {
                    callback.onClose(splash);
                }
            }
        });
    }

    private static void showGdtSplash(final AdCandidate splash, final FrameLayout view) {
        // GDT displays the ad fetched by fetchAdOnly; its click and dismiss events arrive through
        // the listener set in loadGdtAd.
        SplashAD gdtAd = (SplashAD) splash.ad;
        gdtAd.showAd(view);
    }

    private static void showHwSplash(final AdCandidate splash, final FrameLayout view) {

        // Only a click listener is attached here; dismiss and error events come from the
        // SplashListener set in loadHwAd.
        final com.huawei.hms.ads.splash.SplashAd hwAd = (com.huawei.hms.ads.splash.SplashAd) splash.ad;
        SplashView splashView=hwAd.getSplashView();
        splashView.setAdDisplayListener(new SplashAdDisplayListener() {
            //广告点击回调
            @Override
            public void onAdClick() {
                if (callback != null) {
                    callback.onClick(splash);
                }
            }
        });
        view.addView(splashView);
        // An ad that is no longer loaded at show time is reported through onNoAd, so the caller
        // can go on without an ad.
        if(hwAd.isLoaded()){
            hwAd.showAd(false);
        }else {
            callback.onNoAd();
        }


    }

    /**
     * Sends the win notice to the winning network using winPrice and secondPrice from
     * settleBidding; Baidu has no case, so a Baidu winner gets no notice.
     */
    public static void notifyWin(AdCandidate winAd) {

        Log.i("onAdLoaded win", winAd.platform + "");
        switch (winAd.platform) {
            case GDT:
                LiteAbstractAD gdtAd = (LiteAbstractAD) winAd.ad;
                if (gdtAd != null) {
                    Map<String, Object> extraInfo = new HashMap<>();
                    extraInfo.put("expectCostPrice", winPrice);
                    extraInfo.put("highestLossPrice", secondPrice);
                    gdtAd.sendWinNotification(extraInfo);
                }
                break;
            case HW:
                com.huawei.hms.ads.splash.SplashAd hwAd = (com.huawei.hms.ads.splash.SplashAd) winAd.ad;
                if (hwAd != null) {
                    BiddingInfo biddingInfo = hwAd.getBiddingInfo();
                    if (biddingInfo != null && !TextUtils.isEmpty(biddingInfo.getNurl())) {
                        // Macros in the Huawei win URL become text: the second price is divided by
                        // 100, so 300 becomes "3.0"; the request outcome and errors are only
                        // logged.
                        String url = biddingInfo.getNurl().replace("SECOND_PRICE", "" + secondPrice / 100.0).
                                replace("AUCTION_LOSS", "0").
                                replace("AUCTION_CURRENCY", "CNY");

                        NetworkRequest req = new NetworkRequest();
                        req.setUrl(url);
                        NetworkManager2.getInstance().request(req, new NetworkCallbacks.CacheCallback<String>() {

                            @Override
                            public void onCacheResult(String cacheResult) {
                                Log.i("onAdLoaded Result ", cacheResult);
                            }
                        }, false, new NetworkCallbacks.RemoteCallback2<String>() {
                            @Override
                            public void onRemoteResult(String res) {
                                Log.i("onAdLoaded Result ", res);
                            }
                        }, new NetworkCallbacks.ErrorCallback() {
                            @Override
                            public void onError(HttpError error) {
                                Log.i("onAdLoaded onError ", error.message);
                            }
                        });

                        Log.i("onAdLoaded nurl ", url);
                    }


                }

                break;
            case TT:
                // CSJ is told both the win and its price as a double, e.g. 500 becomes 500.0.
                TTClientBidding csjAd = (CSJSplashAd) winAd.ad;
                if (csjAd != null) {
                    csjAd.win((double) winPrice);
                    csjAd.setPrice((double) winPrice);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the highest-priced loaded candidate (AdCandidate.STATUS_LOADED).
     */
    private static void settleBidding() {
        if (biddingSettled) {
            return;
        }
        biddingSettled = true;
        int maxPrice = 0;
        AdCandidate topAd = null;

        // 状态 2 表示加载成功
        for (int i = 0; i < candidates.size(); i++) {
            AdCandidate adCandidate = candidates.get(i);
            if (adCandidate.status == AdCandidate.STATUS_LOADED) {
                // Only a strictly higher price replaces the leader, so ties keep the earlier
                // arrival; the first loaded candidate leads even at price 0 because topAd starts
                // null.
                if (topAd == null || adCandidate.price > maxPrice) {
                    maxPrice = adCandidate.price;
                    winPlatform = adCandidate.platform;
                    topAd = adCandidate;
                }
            }
        }

        // Example: GDT loaded at 300 and CSJ at 500 make CSJ the winner and secondPrice 300;
        // failed candidates never count.
        for (int i = 0; i < candidates.size(); i++) {
            AdCandidate adCandidate = candidates.get(i);
            if (adCandidate.status == AdCandidate.STATUS_LOADED && adCandidate != topAd && adCandidate.price >= secondPrice) {
                secondPrice = adCandidate.price;
            }
        }
        // 发送loss
        winPrice = maxPrice;
        // Every loaded non-winner gets a loss with lossType 0; failed candidates get no report.
        for (int i = 0; i < candidates.size(); i++) {
            AdCandidate adCandidate = candidates.get(i);
            if (adCandidate.status == AdCandidate.STATUS_LOADED && adCandidate != topAd) {
                sendLoss(adCandidate, 0);
            }
        }

        winPrice = maxPrice;
        winner = topAd;


        Log.i("onAdLoaded biddingAllAd", maxPrice + " maxSecondPrice ： " + secondPrice);
        // notifyWin is sent only when a callback exists, and always before onBidWon, so the
        // network has the result before the caller shows the ad.
        if (callback != null) {
            if (topAd != null) {
                notifyWin(topAd);
                callback.onBidWon(topAd);
            } else {
                callback.onNoAd();
            }
        }
    }

    /**
     * Reports a lost auction. lossType 0 marks an ad that lost on price; addLoadedCandidate passes
     * 1 for an ad that arrived after the timeout, which maps to GDT reason 10001 instead of 1 and
     * CSJ reason "2" instead of "102".
     */
    public static void sendLoss(AdCandidate lossAd, int lossType) {
        Log.i("onAdLoaded loss", lossAd.platform + "");
        switch (lossAd.platform) {
            case GDT:
                LiteAbstractAD gdtAd = (LiteAbstractAD) lossAd.ad;
                if (gdtAd != null) {
                    Map<String, Object> extraInfo = new HashMap<>();
                    extraInfo.put("winPrice", winPrice);
                    extraInfo.put("lossReason", lossType == 0 ? 1 : 10001);
                    extraInfo.put("adnId", "2");
                    gdtAd.sendLossNotification(extraInfo);
                }
                break;
            case HW:

                com.huawei.hms.ads.splash.SplashAd hwAd = (com.huawei.hms.ads.splash.SplashAd) lossAd.ad;
                if (hwAd != null) {
                    BiddingInfo biddingInfo = hwAd.getBiddingInfo();
                    if (biddingInfo != null && !TextUtils.isEmpty(biddingInfo.getLurl())) {
                        // The winning price is divided by 100 (500 becomes "5.0"), the loss code
                        // is 102 and the package macro becomes empty.
                        String url = biddingInfo.getLurl().replace("AUCTION_PRICE", "" + winPrice / 100.0).
                                replace("AUCTION_LOSS", "102").
                                replace("AUCTION_CURRENCY", "CNY").
                                replace("AUCTION_APP_PKG", "");

                        // 填入竞胜方编号
                        if(winPlatform==ADPlt.TT){
                            url = url.replace("AUCTION_CP_ID", "2");
                        }else {
                            url = url.replace("AUCTION_CP_ID", "1");
                        }
                        NetworkRequest req = new NetworkRequest();
                        req.setUrl(url);
                        NetworkManager2.getInstance().request(req, new NetworkCallbacks.CacheCallback<String>() {

                            @Override
                            public void onCacheResult(String cacheResult) {
                                Log.i("onAdLoaded Result ", cacheResult);
                            }
                        }, false, new NetworkCallbacks.RemoteCallback2<String>() {
                            @Override
                            public void onRemoteResult(String res) {
                                Log.i("onAdLoaded Result ", res);
                            }
                        }, new NetworkCallbacks.ErrorCallback() {
                            @Override
                            public void onError(HttpError error) {
                                Log.i("onAdLoaded onError ", error.message);
                            }
                        });

                        Log.i("onAdLoaded lurl ", url);
                    }
                }
                break;
            case TT:
                TTClientBidding csjAd = (CSJSplashAd) lossAd.ad;
                if (csjAd != null) {
                    // 竞败上报
                    csjAd.loss(null, lossType != 0 ? "2" : "102", null);

                }
            default:
                break;
        }

    }

    /**
     * Reads "price" from the CSJ ad's media extra map; a null ad, null map or missing key gives 0,
     * which still lets the ad win if nothing else loaded.
     */
    private static int getCsjPrice(CSJSplashAd csjSplashAd) {
        if (csjSplashAd == null) {
            return 0;
        }
        Map maps = csjSplashAd.getMediaExtraInfo();
        int price = 0;
        if (maps != null && maps.containsKey("price")) {
            price = (int) maps.get("price");
        }
        return price;
    }

    /**
     * Releases the CSJ mediation manager, the Baidu ad and the Huawei splash view when present;
     * the GDT ad is not released here.
     */
    public static void destroyAll() {
        Log.i("destroy", "111");
        if (csjAd != null && csjAd.getMediationManager() != null) {
            csjAd.getMediationManager().destroy();
        }
        if (bdAd != null) {
            bdAd.destroy();
        }
        if(hwAd!=null&&hwAd.getSplashView()!=null) {
            hwAd.getSplashView().destroyView();
        }
    }


    /**
     * onBidWon and onNoAd come from settleBidding (onNoAd also from showHwSplash); the other
     * methods come from network listeners, and listeners that use findCandidate may pass null when
     * no candidate matches.
     */
    public interface SplashCallback {
        void onClose(AdCandidate winner);

        void onClick(AdCandidate winner);

        void onShown(AdCandidate adCandidate);

        void onNoAd();

        void onRenderFail(AdCandidate winner);

        void onBidWon(AdCandidate winner);

    }

    private static void loadHwAd(final Activity activity) {
        // Loads a Huawei splash ad into the same auction; its result goes through the same add
        // methods as the other networks.
        HiAd.getInstance(activity).initLog(true, 3);

        hwAd=new com.huawei.hms.ads.splash.SplashAd(activity);


        AdParam.Builder builder = new AdParam.Builder();
        // The bidding map is keyed by the same slot id later given to setAdParam; 500 is passed to
        // the SDK as tMax.
        builder.addBiddingParamMap("YOUR_HW_SPLASH_SLOT_ID", new BiddingParam());
        builder.setTMax(500);



        hwAd.setLogoResId(R.drawable.app_logo);
        hwAd.setSloganResId(R.drawable.app_logo);
        //应用名称
        hwAd.setMediaNameResId(com.qq.e.R.string.app_name);

        hwAd.setAdParam("YOUR_HW_SPLASH_SLOT_ID", MODE_SHOW, builder.build());
        hwAd.setAudioFocusType(1);
        hwAd.setSplashListener(new SplashListener() {

            @Override
            public void onAdShowStart() {
            }

            @Override
            public void onAdError(int i) {
                Log.i("hw onAdLoaded onAdError","onAdError");
                if(callback!=null){
                    // Huawei errors are reported as render failures for the Huawei candidate,
                    // which is null if no Huawei candidate reached the list.
                    callback.onRenderFail(findCandidate(ADPlt.HW));
                }
            }

            @Override
            public void onAdDismissed() {
                if (callback != null) {
                    callback.onClose(findCandidate(ADPlt.HW));
                }
            }
        });


        hwAd.loadAd(new SplashLoadListener()
        {
            @Override
            public void onAdLoaded()
            {
                AdCandidate cand=new AdCandidate();
                cand.platform=ADPlt.HW;
                cand.ad=hwAd;
                // The success callback still checks isLoaded; if false the result counts as a
                // failure.
                if(hwAd.isLoaded()){
                    BiddingInfo biddingInfo=hwAd.getBiddingInfo();
                    cand.status=AdCandidate.STATUS_LOADED;
                    if(biddingInfo!=null){
                        if(biddingInfo.getPrice()!=null){
                            // The Huawei price is scaled by 100 and truncated, so 12.345 becomes
                            // 1234, matching the division by 100 in the notice URLs.
                            cand.price= (int) (100*biddingInfo.getPrice());
                        }
                        Log.i("hw onAdLoaded", biddingInfo.getPrice()+"  "+biddingInfo.getLurl()+"  "+biddingInfo.getLurl());
                    }

                    addLoadedCandidate(cand);
                }else {
                    cand.status=AdCandidate.STATUS_FAILED;
                    addFailedCandidate(cand);
                }
            }

            // 请求广告失败
            @Override
            public void onAdFailed(int errorCode) {
                Log.i("hw onAdLoaded fail", errorCode+"");
                AdCandidate cand=new AdCandidate();
                cand.platform=ADPlt.HW;
                cand.ad=hwAd;
                cand.status=AdCandidate.STATUS_FAILED;
                addFailedCandidate(cand);
            }
        });

    }

    private static void addLoadedCandidate(AdCandidate topAd) {
        // After the timeout the candidate is neither counted nor stored; it only gets a loss
        // report with type 1.
        if (timedOut) {
            sendLoss(topAd, 1);
        } else {
            loadCount++;
            candidates.add(topAd);

            Log.i("onAdLoaded loadCount", loadCount + "");
            // Settles when the second result arrives, e.g. GDT fails and CSJ then loads at 400:
            // loadCount reaches 2 and CSJ wins with secondPrice 0.
            if (loadCount >= 2) {
                settleBidding();
            }
        }
    }

    private static void addFailedCandidate(AdCandidate topAd) {
        // Failures are counted and stored even after the timeout; if the round is already settled,
        // settleBidding returns at once.
        loadCount++;
        candidates.add(topAd);

        if (loadCount >= 2) {
            settleBidding();
        }
    }

    private static void loadCsjAd(Activity activity) {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        int imgWidth = AppInfo2.WIDTH;
        int expressViewHeight = AppInfo2.HEIGHT;
        // The image height is 52/64 of the screen height, e.g. 1920 becomes 1560; the express size
        // is the same area converted to dp.
        int imgHeight = expressViewHeight * 52 / 64;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CSJ_SPLASH_CODE_ID") //广告位id
                .setImageAcceptedSize(imgWidth, imgHeight) //设置广告宽高
                .setExpressViewAcceptedSize(DensityUtils.px2dip(App.getInstance(), imgWidth),
                        DensityUtils.px2dip(App.getInstance(), imgHeight))
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {


            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                // A null ad returns without counting, so the round then settles only through
                // another result or the timeout.
                if (csjSplashAd == null) {
                    return;
                }

                csjAd = csjSplashAd;

                AdCandidate cand=new AdCandidate();
                cand.platform=ADPlt.TT;
                cand.status=AdCandidate.STATUS_LOADED;
                cand.price= getCsjPrice(csjAd);
                cand.ad=csjAd;

                addLoadedCandidate(cand);

                Log.i("tt onAdLoaded",getCsjPrice(csjAd)+"");

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Log.i("tt onAdLoaded fail",csjAdError.getCode()+"  "+csjAdError.getMsg());
                AdCandidate cand=new AdCandidate();
                cand.platform=ADPlt.TT;
                cand.status=AdCandidate.STATUS_FAILED;
                // The failed candidate holds whatever csjAd was last stored, which is null if no
                // CSJ ad has loaded yet; sendLoss and notifyWin skip null ads.
                cand.ad=csjAd;

                addFailedCandidate(cand);
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {


            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                // A render failure is reported only when CSJ already won this round.
                if (winner != null&&winner.platform==ADPlt.TT&&callback!=null) {
                    callback.onRenderFail(winner);
                }

            }

        }, 3500);
    }

    private static void loadGdtAd(final Activity activity) {
        // 只拉取广告，展示在 showGdtSplash 中进行
        gdtAd = new SplashAD(activity, "YOUR_GDT_SPLASH_POS_ID",
                new SplashADListener() {
                    @Override
                    public void onADLoaded(long expireTimestamp) {
                        Log.i("gdt onAdLoaded", gdtAd.getECPM()+"");
                        AdCandidate cand=new AdCandidate();
                        cand.platform=ADPlt.GDT;
                        cand.status=AdCandidate.STATUS_LOADED;
                        // The GDT price is the value getECPM returns at load time.
                        cand.price= gdtAd.getECPM();
                        cand.ad=gdtAd;

                        addLoadedCandidate(cand);
                    }

                    @Override
                    public void onADExposure() {
                    }


                    @Override
                    public void onADTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onADClicked() {
                        if (callback != null) {
                            // findCandidate returns null if the GDT candidate is not in this
                            // round's list, and the callback receives that null.
                            AdCandidate ad = findCandidate(ADPlt.GDT);
                            callback.onClick(ad);
                        }
                    }

                    @Override
                    public void onADDismissed() {
                        if (callback != null) {
                            AdCandidate ad = findCandidate(ADPlt.GDT);
                            callback.onClose(ad);
                        }
                    }

                    @Override
                    public void onADPresent() {
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        Log.i("gdt onAdLoaded fail", adError.getErrorMsg());
                        AdCandidate cand=new AdCandidate();
                        cand.platform=ADPlt.GDT;
                        cand.status=AdCandidate.STATUS_FAILED;
                        cand.ad=gdtAd;

                        addFailedCandidate(cand);
                    }

                }, timeoutMs);
        // Starts loading without display; onADLoaded or onNoAD then delivers the result to the
        // auction.
        gdtAd.fetchAdOnly();


    }


    public static void startSplashAds(final Activity activity, int timeout, SplashCallback splashCallback) {
        // Network SDKs are initialised before any load starts.
        App.getInstance().initAds();

		// State is reset before the loads start so this round's listeners add to a fresh list with
		// zeroed prices and counters.
		loadCount = 0;
        candidates = new ArrayList<>();
        biddingSettled = false;
        timeoutMs = timeout;
        timedOut = false;
        winPrice = 0;
        secondPrice = 0;
        winPlatform = null;
        callback = splashCallback;

        loadGdtAd(activity);

        loadCsjAd(activity);

        // 超时结算
        Handler handler = new Handler();
        // Each call bumps roundId, so a timeout posted by an earlier call finds a newer id and
        // does nothing.
        final int round = ++roundId;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (round != roundId) {
                    return;
                }
                // timedOut is set even when the round already settled, so later loads still get
                // loss reports.
                timedOut = true;
                settleBidding();
            }
        };
        handler.postDelayed(runnable, timeoutMs);

    }

    private static void loadBaiduAd(final Activity activity) {

        // Any exception while creating or loading the Baidu ad is caught with no result recorded,
        // so the round then depends on other results or the timeout.
        try {
            SplashInteractionListener listener = new SplashInteractionListener() {
                @Override
                public void onAdDismissed() {
                    if (callback != null) {
                        AdCandidate ad = findCandidate(ADPlt.BD);
                        callback.onClose(ad);
                    }
                }

                @Override
                public void onAdCacheSuccess() {
                    //缓存素材成功
                }

                @Override
                public void onAdCacheFailed() {
                }

                @Override
                public void onAdPresent() {
                    //广告页面展示成功
                }

                @Override
                public void onAdFailed(String reason) {

                    Log.i("bd onAdLoaded fail", reason);
                    AdCandidate cand=new AdCandidate();
                    cand.platform=ADPlt.BD;
                    cand.status=AdCandidate.STATUS_FAILED;
                    cand.ad=bdAd;

                    addFailedCandidate(cand);
                }

                @Override
                public void onADLoaded() {

                    Log.i("bd onAdLoaded", bdAd.getECPMLevel());
                    AdCandidate cand=new AdCandidate();
                    cand.platform=ADPlt.BD;
                    cand.status=AdCandidate.STATUS_LOADED;
                    // Baidu's ECPM level string is converted by parsePrice, so a missing or
                    // non-numeric level bids 0.
                    cand.price=parsePrice(bdAd.getECPMLevel());
                    cand.ad= bdAd;

                    addLoadedCandidate(cand);
                }

                @Override
                public void onAdExposed() {

                }

                @Override
                public void onAdSkip() {
                    // A skip is reported as a close, the same as a dismiss.
                    if (callback != null) {
                        AdCandidate ad = findCandidate(ADPlt.BD);
                        callback.onClose(ad);
                    }
                }

                @Override
                public void onAdClick() {
                    if (callback != null) {
                        AdCandidate ad = findCandidate(ADPlt.BD);
                        callback.onClick(ad);
                    }
                }

                @Override
                public void onLpClosed() {
                }


            };

            bdAd = new SplashAd(activity, "YOUR_BAIDU_SPLASH_AD_PLACE_ID", listener);
            bdAd.setAppSid("YOUR_BAIDU_APP_SID");
            bdAd.load();

        } catch (Exception e) {

        }
    }

    private static AdCandidate findCandidate(ADPlt platform) {
        // Returns the first candidate with the given platform in arrival order, or null if none.
        for (int i = 0; i < candidates.size(); i++) {
            AdCandidate adCandidate = candidates.get(i);
            if (adCandidate.platform == platform) {
                return adCandidate;
            }
        }
        return null;
    }

    /**
     * Parses a decimal integer price: "850" gives 850, while "", null, "abc", "8.5" or "-5" all
     * give 0.
     */
    public static int   parsePrice(String price) {
        int priceCents = 0;
        if (!TextUtils.isEmpty(price)) {
            try {
                priceCents = Integer.parseInt(price);
            } catch (Exception e) {

            }
        }

        return priceCents > 0 ? priceCents : 0;
    }
}
