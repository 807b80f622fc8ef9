package com.melnodex.child.story.thirdparty.cocos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.melnodex.base.io.PathUtils;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StoragePaths;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.activity.ContainerActivity;

/** What the game pages and cocos games ask of the app: device facts, VIP state, ads, buy and video pages, statistics. */
public class CommonInteraction {

    public static int getVersionCode() {
        return AppInfo2.VERSION;
    }

    /** The whole screen in pixels, "widthxheight". */
    public static String getScreenSize() {
        DisplayMetrics dm = App.getInstance().getResources().getDisplayMetrics();
        int w = AppInfo2.FULL_WIDTH > 0 ? AppInfo2.FULL_WIDTH : dm.widthPixels;
        int h = AppInfo2.FULL_HEIGHT > 0 ? AppInfo2.FULL_HEIGHT : dm.heightPixels;
        return w + "x" + h;
    }

    /** A long screen (more than 16:9). */
    public static boolean isFullScreenDevice() {
        DisplayMetrics dm = App.getInstance().getResources().getDisplayMetrics();
        float longSide = Math.max(dm.widthPixels, dm.heightPixels);
        float shortSide = Math.max(1, Math.min(dm.widthPixels, dm.heightPixels));
        return longSide / shortSide > 1.8f;
    }

    public static boolean isPad() {
        return DensityUtil.isPad();
    }

    public static int getVip() {
        return UserManager.getInstance().isVip() ? 1 : 0;
    }

    /** Game banners are on in the remote config and not for VIP users. */
    public static boolean AdEnable() {
        return DuoConfig.GAME_BANNER_CONF.enable && !UserManager.getInstance().isVip();
    }

    /** Whether the host should show (true) or hide (false) its game banner. */
    public static boolean showADBanner(boolean show) {
        return show && AdEnable();
    }

    /** Opens the VIP buy page, from this game. */
    public static void BuyVip(int gameId) {
        Intent intent = containerIntent(ContainerActivity.FRG_BUY_VIP);
        intent.putExtra("frm", "game");
        intent.putExtra("frmrid", gameId);
        App.getInstance().startActivity(intent);
    }

    /** Opens the videos of the game's album. */
    public static void PlayVideo(int gameId) {
        CommonBean bean = new CommonBean();
        bean.id = gameId;
        Intent intent = containerIntent(ContainerActivity.FRG_AUDIO_2_VIDEO);
        intent.putExtra(ContainerActivity.PARAM_BEAN, bean.toBundle());
        App.getInstance().startActivity(intent);
    }

    public static void UmengEvent(String event) {
        UmengShareHelper.logEvent(event);
    }

    public static void UmengEvent(String event, String label) {
        UmengShareHelper.logEventWithValue(event, label);
    }

    public static boolean IsAppInstalled(String pkg) {
        try {
            App.getInstance().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Where a game keeps a picture by this name (inside the game folder the file calls accept). */
    public static String GetImgLocalPath(String fileName) {
        return PathUtils.join(StoragePaths.getDir(StoragePaths.DIR_STUDY_GAME), "img", fileName);
    }

    public static void OpenMarket(String pkg) {
        NativeInteraction.OpenMarket(pkg);
    }

    private static Intent containerIntent(int frg) {
        Context ctx = App.getInstance();
        Intent intent = new Intent(ctx, ContainerActivity.class);
        intent.putExtra(ContainerActivity.PARAM_FRG, frg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
