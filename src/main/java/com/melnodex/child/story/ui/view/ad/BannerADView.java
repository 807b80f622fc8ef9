/*
 * Runs a timed auction between two ad providers and shows the winner in the left container.
 * loadAllAd resets the round, starts a preload and a load on each provider (four requests in all),
 * and arms a 3.5 s timeout. Each success or failure callback adds its candidate and counts it.
 * Bidding starts at the fourth callback or at the timeout, whichever comes first. biddingAllAds
 * picks the highest-priced candidate, reports back to the other providers, asks the winning
 * provider to show its ad, and schedules a new round after 30 s. setBannerAD must run first,
 * because it creates the providers that every later step calls.
 */
package com.melnodex.child.story.ui.view.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.config.ADPlt;
import com.melnodex.child.story.config.BannerADConf;
import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.util.AdCandidate;
import com.melnodex.games.earlyedu.R;

import java.util.ArrayList;
import java.util.List;

public class BannerADView extends RelativeLayout {
    private FrameLayout leftContainer;
    private FrameLayout rightContainer;
    private BannerADConf bannerConf;

    private BaseBannerAd ttAd;
    private BaseBannerAd gdtAd;
    private BaseBannerAd hwAd;

    /**
     * Candidates reported in the current round, both loaded and failed; a fresh list is created by
     * each loadAllAd.
     */
    private List<AdCandidate> adList;
    /**
     * Number of callbacks received this round; four means both calls of both providers have
     * answered.
     */
    private int loadCount = 0;
    /**
     * timedOut makes late callbacks be answered as losses; biddingDone makes sure the auction runs
     * once per round.
     */
    private boolean timedOut = false, biddingDone = false;
    /**
     * Set by release(); callbacks arriving afterwards are ignored.
     */
    private boolean released = false;

    private static final int MSG_TIMEOUT = 1001, MSG_RELOAD = 1002;
    /**
     * Milliseconds to wait for all four callbacks before bidding with whatever has arrived.
     */
    private static final int TIMEOUT_DELAY = 3500;

    /**
     * Bound to the main looper, so the timeout and reload paths run on the UI thread, where the
     * containers can be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            int what = message.what;
            if (what == MSG_TIMEOUT) {
                timedOut = true;
                biddingAllAds();
            } else if (what == MSG_RELOAD) {
                loadAllAd();
            }
        }
    };

    public BannerADView(Context context) {
        super(context);
        initView();
    }

    public BannerADView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BannerADView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Reached either from the timeout or from the fourth callback; the biddingDone guard stops the
     * second trigger from re-running it.
     */
    private void biddingAllAds() {
        if (biddingDone) return;
        biddingDone = true;

        // the highest bid wins; the second-highest price is passed to the winner
        int maxPrice = 0;
        AdCandidate bidder = null;
        for (int i = 0; i < adList.size(); i++) {
            AdCandidate c = adList.get(i);
            // Only candidates with status 2 compete, and a strict > means the earliest of equal
            // prices wins; for prices 50, 80, 80 the first 80 wins.
            if (c.status == 2 && (bidder == null || c.price > maxPrice)) {
                maxPrice = c.price;
                bidder = c;
            }
        }

        int secondPrice = 0;
        for (int i = 0; i < adList.size(); i++) {
            AdCandidate c = adList.get(i);
            // The highest price among the other status-2 candidates: 50 and 80 give a second price
            // of 50, two 80s give 80, and a lone bidder gives 0.
            if (c.status == 2 && c != bidder && c.price >= secondPrice) {
                secondPrice = c.price;
            }
        }

        // Each other status-2 candidate from GDT or TT is reported to its own provider along with
        // the winning price.
        for (int i = 0; i < adList.size(); i++) {
            AdCandidate c = adList.get(i);
            if (c.status == 2 && c != bidder) {
                if (c.platform == ADPlt.GDT) {
                    gdtAd.notifyBidResult(c, true, maxPrice);
                } else if (c.platform == ADPlt.TT) {
                    ttAd.notifyBidResult(c, true, maxPrice);
                }
            }
        }

        Log.i("onAdLoaded biddingAllAd", "maxPrice " + maxPrice);

        // With no status-2 candidate nothing is shown, but the reload below still starts another
        // round.
        if (bidder != null) {
            // Both bidding providers are stopped before the winner is asked to show, so only one
            // ad is active in leftContainer.
            gdtAd.stop();
            ttAd.stop();
            if (bidder.platform == ADPlt.GDT) {
                gdtAd.prepareWinner(bidder, maxPrice, secondPrice);
                gdtAd.showWinningAd(getContext(), bidder, leftContainer);
            } else if (bidder.platform == ADPlt.TT) {
                ttAd.prepareWinner(bidder, maxPrice, secondPrice);
                ttAd.showWinningAd(getContext(), bidder, leftContainer);
            } else if (bidder.platform == ADPlt.HW) {
                hwAd.prepareWinner(bidder, maxPrice, secondPrice);
                hwAd.showWinningAd(getContext(), bidder, leftContainer);
            }
        }

        // The next auction starts 30 s after this one, replacing any reload already pending.
        handler.removeMessages(MSG_RELOAD);
        handler.sendEmptyMessageDelayed(MSG_RELOAD, 30000);
    }

    /**
     * Inflates the two containers and fixes the left one at 360×60 dp; if the layout gives no
     * params, the inflated size is kept.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_banner_ad, this);
        leftContainer = findViewById(R.id.fl_left_container);
        rightContainer = findViewById(R.id.fl_right_container);
        ViewGroup.LayoutParams params = leftContainer.getLayoutParams();
        if (params != null) {
            params.width = DensityUtil.dip2px(App.getInstance(), 360f);
            params.height = DensityUtil.dip2px(App.getInstance(), 60f);
            leftContainer.setLayoutParams(params);
        }
    }

    /**
     * Requires ttAd and gdtAd to exist, so setBannerAD must have run; SDK initialisation comes
     * first so the requests can be served.
     */
    private void loadAllAd() {
        App.getInstance().initAds();
        Log.i("onAdLoaded loadAllAd", "loadAllAd");

        // Resets the round state so the counter and guards from the previous auction do not carry
        // over.
        loadCount = 0;
        timedOut = false;
        biddingDone = false;
        adList = new ArrayList<>();

        ttAd.preloadAds(getContext(), new BaseBannerAd.AdLoadListener() {
            @Override
            public void onAdLoaded(AdCandidate candidate) {
                onLoadSuccess(candidate);
            }

            @Override
            public void onAdFailed(AdCandidate candidate) {
                onLoadFailed(candidate);
            }
        });

        ttAd.loadAds(getContext(), new BaseBannerAd.AdLoadListener() {
            @Override
            public void onAdLoaded(AdCandidate candidate) {
                onLoadSuccess(candidate);
            }

            @Override
            public void onAdFailed(AdCandidate candidate) {
                onLoadFailed(candidate);
            }
        });

        gdtAd.preloadAds(getContext(), new BaseBannerAd.AdLoadListener() {
            @Override
            public void onAdLoaded(AdCandidate candidate) {
                onLoadSuccess(candidate);
            }

            @Override
            public void onAdFailed(AdCandidate candidate) {
                onLoadFailed(candidate);
            }
        });

        gdtAd.loadAds(getContext(), new BaseBannerAd.AdLoadListener() {
            @Override
            public void onAdLoaded(AdCandidate candidate) {
                onLoadSuccess(candidate);
            }

            @Override
            public void onAdFailed(AdCandidate candidate) {
                onLoadFailed(candidate);
            }
        });

        // The timeout is armed after all requests are started, and any pending reload is dropped
        // so rounds do not overlap.
        handler.removeMessages(MSG_TIMEOUT);
        handler.removeMessages(MSG_RELOAD);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY);
    }

    /**
     * Failures count toward the four callbacks just like successes, so a round can close early
     * when some requests fail.
     */
    private void onLoadFailed(AdCandidate candidate) {
        Log.i("onAdLoaded loadFailed", candidate.platform + "  ");
        // After the timeout a result is no longer counted; its provider is told it lost at price
        // 0.
        if (timedOut) {
            if (candidate.platform == ADPlt.GDT) {
                gdtAd.notifyBidResult(candidate, false, 0);
            } else if (candidate.platform == ADPlt.TT) {
                ttAd.notifyBidResult(candidate, false, 0);
            }
            return;
        }
        if (released) {
            return;
        }
        loadCount++;
        adList.add(candidate);
        // The fourth callback triggers the auction right away instead of waiting for the timeout.
        if (loadCount >= 4) {
            biddingAllAds();
        }
    }

    private void onLoadSuccess(AdCandidate candidate) {
        Log.i("onAdLoaded loadSuccess", candidate.platform + "  " + candidate.price + "  " + released);
        // A result that arrives after the timeout is reported to its provider as a loss with price
        // 0 and is not counted.
        if (timedOut) {
            if (candidate.platform == ADPlt.GDT) {
                gdtAd.notifyBidResult(candidate, false, 0);
            } else if (candidate.platform == ADPlt.TT) {
                ttAd.notifyBidResult(candidate, false, 0);
            }
            return;
        }
        if (released) {
            return;
        }
        loadCount++;
        adList.add(candidate);
        if (loadCount >= 4) {
            biddingAllAds();
        }
    }

    /**
     * Stops the providers and cancels the timers but keeps them, so loadIfEligible can start a new
     * round later.
     */
    public void hideBanner() {
        setVisibility(GONE);
        if(ttAd != null) ttAd.stop();
        if(gdtAd != null) gdtAd.stop();
        if(hwAd != null) hwAd.stop();
        handler.removeMessages(MSG_TIMEOUT);
        handler.removeMessages(MSG_RELOAD);
    }

    /**
     * Cancels the timers first and sets released, so callbacks still in flight are dropped; each
     * provider then clears its own handler and references.
     */
    public void release() {
        handler.removeMessages(MSG_TIMEOUT);
        handler.removeMessages(MSG_RELOAD);
        released = true;
        if(hwAd != null) hwAd.release();
        if(ttAd != null) ttAd.release();
        if(gdtAd != null) gdtAd.release();
        Log.i("banneradview", "release");
    }

    /**
     * Same gates as setBannerAD, but starts the round right away and makes the view visible; the
     * providers must already exist.
     */
    public void loadIfEligible() {

        if(UserManager.getInstance().isVip())
            return;

        // Loads only when ads are enabled globally and for banners, and the total play count has
        // reached skipad; with skipad 3 and a count of 2, nothing happens.
        if (!DuoConfig.AD_CONF.enable || !DuoConfig.AD_CONF.banner.enable
                || PreferencesUtils.getTotalPlayCount() < DuoConfig.AD_CONF.banner.skipad) {
        } else {
            loadAllAd();
            setVisibility(VISIBLE);
        }
    }

    /**
     * Creates fresh providers on every call; conf is only checked for null and is not used
     * otherwise.
     */
    public void setBannerAD(BannerADConf conf) {

        if(UserManager.getInstance().isVip())
            return;

        if (conf == null) {
            return;
        }

        setVisibility(VISIBLE);

        ttAd = new TtTopAdProvider();
        // Closing an ad clears the left container and schedules a new auction in 30 s; the same is
        // wired for all three providers.
        ttAd.setCloseListener(new BaseBannerAd.AdCloseListener() {
            @Override
            public void onAdClose() {
                leftContainer.removeAllViews();
                handler.removeMessages(MSG_RELOAD);
                handler.sendEmptyMessageDelayed(MSG_RELOAD, 30000);
            }
        });

        gdtAd = new GdtAdController();
        gdtAd.setCloseListener(new BaseBannerAd.AdCloseListener() {
            @Override
            public void onAdClose() {
                leftContainer.removeAllViews();
                handler.removeMessages(MSG_RELOAD);
                handler.sendEmptyMessageDelayed(MSG_RELOAD, 30000);
            }
        });

        hwAd = new HuaweiAdController();
        hwAd.setCloseListener(new BaseBannerAd.AdCloseListener() {
            @Override
            public void onAdClose() {
                leftContainer.removeAllViews();
                handler.removeMessages(MSG_RELOAD);
                handler.sendEmptyMessageDelayed(MSG_RELOAD, 30000);
            }
        });

        Log.i("showBannerAD", DuoConfig.AD_CONF.enable + "  " + DuoConfig.AD_CONF.banner.enable
                + "  " + PreferencesUtils.getTotalPlayCount() + "  " + DuoConfig.AD_CONF.banner.skipad);

        if (!DuoConfig.AD_CONF.enable || !DuoConfig.AD_CONF.banner.enable
                || PreferencesUtils.getTotalPlayCount() < DuoConfig.AD_CONF.banner.skipad) {
        } else {
            // Posted to the view's message queue, so the first round starts after this call has
            // returned.
            post(new Runnable() {
                @Override
                public void run() {
                    loadAllAd();
                }
            });
        }
    }
}
