/*
 * Base for the ad providers. It holds the config, container and context that a subclass's load
 * records, and a handler that replays work from them. RELOAD_MESSAGE repeats the load that matches
 * conf.type, and REFRESH_MESSAGE calls refresh() for feed configs only. release() cancels all
 * messages and drops the handler and references. The bidding hooks do nothing by default, so
 * providers that take no part in an auction can ignore them.
 */
package com.melnodex.child.story.ui.view.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.melnodex.child.story.config.BannerType;
import com.melnodex.child.story.config.TopADConf;
import com.melnodex.child.story.util.AdCandidate;

/**
 * banner 广告maanger
 */
public abstract class BaseBannerAd {

    /**
     * Message codes shared by subclasses; they only need to be unique within this handler.
     */
    public static final int RELOAD_MESSAGE = 1000;
    public static final int REFRESH_MESSAGE = 1001;

    public static final int REFRESH_TIME = 30 * 1000;

    protected TopADConf conf;
    protected ViewGroup container;
    protected Context context;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the provider. The
     * conf null check skips messages that arrive before any load or after release.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RELOAD_MESSAGE:
                    if (conf != null) {
                        switch (conf.type) {
                            case BANNER:
                                loadBannerAd(context, conf, container);
                                break;

                            case FEED:
                                loadFeedAd2(context, conf, container);
                                break;

                            default:
                                break;
                        }
                    }
                    break;

                case REFRESH_MESSAGE:
                    // Refresh applies only to feed configs; a banner config ignores it.
                    if (conf != null && conf.type == BannerType.FEED) {
                        refresh();
                    }
                    break;
            }
        }
    };

    public AdCloseListener closeListener;

    public void setCloseListener(AdCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Leaves handler null, which is why subclasses check it before sending messages.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        context = null;
        container = null;
        conf = null;
    }

    public abstract void refresh();

    public abstract void stop();

    public abstract void preloadAds(Context context, AdLoadListener listener);

    public abstract void loadAds(Context context, AdLoadListener listener);

    public abstract void loadBannerAd(Context context, TopADConf conf, ViewGroup container);

    public abstract void loadFeedAd2(Context context, TopADConf conf, ViewGroup container);

    public abstract void loadByType();

    public interface AdLoadListener {
        void onAdLoaded(AdCandidate candidate);

        void onAdFailed(AdCandidate candidate);
    }

    public interface AdCloseListener {
        void onAdClose();
    }

    /**
     * Default no-op used by BannerADView when reporting an auction result; providers that take
     * part in bidding override it.
     */
    public void notifyBidResult(AdCandidate candidate, boolean won, int maxPrice) {
    }

    public void showWinningAd(Context context, AdCandidate candidate, ViewGroup container) {
    }

    /**
     * Receives the winning price and the second price before showWinningAd is called.
     */
    public void prepareWinner(AdCandidate candidate, int maxPrice, int secondPrice) {
    }
}
