/*
 * Shows a single game banner from the provider chosen by the game banner config's srctype. That
 * provider is created on the first showBanner and reused afterwards. Each showBanner builds a new
 * 360×54 dp banner config and asks the provider to load it into the container. The close button
 * hides the banner and uses the handler to call showBanner again after 30 s. hideBanner only stops
 * the provider, while pauseBanner releases it.
 */
package com.melnodex.child.story.ui.view.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.story.config.BannerType;
import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.config.TopADConf;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.games.earlyedu.R;

public class GameBannerView extends RelativeLayout {

    private FrameLayout container;
    private ImageView closeButton;
    private BaseBannerAd adView;

    /**
     * True between a showBanner that reached the provider and the next hide or pause.
     */
    private boolean shown = false;

    public GameBannerView(Context context) {
        super(context);
        initView();
    }

    public GameBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GameBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_game_banner_ad, this);
        container = findViewById(R.id.fl_container);
        closeButton = findViewById(R.id.iv_close_banner);
    }

    /**
     * Any message means "show again"; the no-argument Handler uses the looper of the thread that
     * creates the view.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showBanner();
        }
    };

    public void hideBanner(){
        if(adView != null) adView.stop();
        setVisibility(GONE);
        shown = false;
        closeButton.setVisibility(GONE);
        // Drops a pending 30 s re-show so that a hidden banner stays hidden.
        handler.removeCallbacksAndMessages(null);
    }

    public void pauseBanner(){
        // The released provider instance is kept, and the next showBanner reuses it.
        if(adView != null) adView.release();
        setVisibility(GONE);
        shown = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void showBanner() {

        if(UserManager.getInstance().isVip()){
            return;
        }

        // srctype is read only when no provider exists yet; any srctype that is not listed leaves
        // adView null, and nothing is shown.
        if(adView == null){
            switch (DuoConfig.GAME_BANNER_CONF.srctype){
                case TT:
                    adView = new TtTopAdProvider();
                    break;
                case BD:
                    adView = new BaiduBannerAd();
                    break;
                case GDT:
                    adView = new GdtAdController();
                    break;
                default:
                    break;
            }
        }
        if(adView == null){
            return;
        }

        TopADConf conf = new TopADConf();

        conf.appid = DuoConfig.GAME_BANNER_CONF.appid;
        conf.posid = DuoConfig.GAME_BANNER_CONF.posid;

        // Size in pixels for a 360×54 dp banner, computed for this device's density.
        conf.width = DensityUtil.dip2px(getContext(), 360f) ;
        conf.height = DensityUtil.dip2px(getContext(), 54f) ;
        conf.type = BannerType.BANNER;


        adView.loadBannerAd(getContext(), conf, container);
        setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);

        // Re-set on every show, so only one close listener is active at a time.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBanner();
                // After closing, the banner comes back 30 s later through the handler.
                handler.sendEmptyMessageDelayed(0, 30 * 1000);
            }
        });

        shown = true;
    }

    public boolean isShowing(){
        return shown;
    }
}
