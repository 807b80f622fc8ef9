/*
 * Hosts a Cocos2d-x game and passes it launch parameters from the intent. The "game_dir", "source"
 * and "vip" extras are read before super.onCreate, because Cocos2dxActivity's onCreate builds the
 * view through onCreateView, which passes them to a CocosHelper. The "rid" extra goes into the
 * shared static NativeInteraction.CURRENT_RID. The static Instance points at the live activity
 * from onCreate until onDestroy, and onResume/onPause report page start and end to Umeng
 * analytics.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.thirdparty.cocos.CocosHelper;
import com.melnodex.child.story.thirdparty.cocos.CommonInteraction;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.ui.view.ad.GameBannerView;
import com.melnodex.core.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CocosGameActivity extends Cocos2dxActivity {
    public static CocosGameActivity Instance;
    private GameBannerView bannerView;
    private Handler handler;
    private String gameDir = "";
    private String source = "";
    private int vip = 0;
    private boolean initialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("lxpmoon", "onCreate");
        Intent intent = getIntent();
        if (intent != null) {
            gameDir = intent.getStringExtra("game_dir");
            source = intent.getStringExtra("source");
            vip = intent.getIntExtra("vip", 0);
            NativeInteraction.CURRENT_RID = intent.getIntExtra("rid", 0);
        }
        super.onCreate(savedInstanceState);
        Instance = this;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for a 5-6-5 RGB surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        CocosHelper helpder = new CocosHelper();
        // The helper is configured only when a game directory was passed; otherwise it is created
        // and left unset.
        if (!StringUtils.isEmpty(gameDir)) {
            helpder.setDirPath(gameDir);
            helpder.setProdStr(source);
            helpder.setVip(vip);
        }
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instance = null;
        if (bannerView != null) {
            bannerView.pauseBanner();
        }
    }

    @Override
    public boolean isTaskRoot() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("CocosGameActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("CocosGameActivity");
        this.hideVirtualButton();
    }

    /**
     * The position arguments are accepted but ignored; only the show flag is forwarded.
     */
    public void showAdBanner(boolean isShow, float posPercentX, float posPercentY) {
        CommonInteraction.showADBanner(isShow);
    }
}
