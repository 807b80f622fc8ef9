/*
 * A full-screen quit confirmation, cached per Activity. When AdManager has ad info it shows an ad
 * image under a recommendation title, and otherwise a plain quit question. The confirm button
 * calls the QuitListener before dismissing. The static activity must be set before construction,
 * because the button backgrounds are built from it.
 */
package com.melnodex.child.story.ui.tablet.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnodex.child.story.data.mgr.AdManager;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ButtonDrawables;
import com.melnodex.ui.utils.ViewHolder;
import com.melnodex.ui.widget.DuoImageView;

public class QuitPopup extends BasePopupWindow implements View.OnClickListener {
    /**
     * Shared by all instances. getInstance sets it before building, so setupButton can read it.
     */
    private static Activity activity;
    private static QuitPopup instance;
    private QuitListener listener;
    private TextView titleView = null;
    private DuoImageView adImage = null;

    private QuitPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_quit_app, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.init();
    }

    private void setupButton(ViewHolder holder, String res, int id, String title) {
        TextView btn = (TextView) holder.getView(id);
        // The background is looked up by name through ButtonDrawables, using the static activity.
        btn.setBackground(ButtonDrawables.getDrawable(activity, res));
        btn.setText(title);
        btn.setOnClickListener(this);
    }

    /**
     * The activity is replaced on every call, and the popup is rebuilt when a different activity
     * is passed.
     */
    public static QuitPopup getInstance(Activity act) {
        // Decided before the field is overwritten, so passing a different activity rebuilds the
        // popup for it.
        boolean changed = activity != act;
        activity = act;
        if (instance == null || changed) {
            instance = new QuitPopup(act);
        }
        return instance;
    }

    @Override
    protected void onBeforeShow() {
        // Runs on every show, so ad availability is checked again each time.
        final AdManager.AdInfo adInfo = AdManager.getInstance().getAdInfo();
        if (adInfo != null) {
            titleView.setText("星星猜你喜欢");
            adImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().display(adImage, adInfo.imageUrl);
            // Logs a show event tagged with the ad's package name.
            UmengShareHelper.logEventWithValue("quit_ad", "show_" + adInfo.packageName);//上报：显示广告
            // A new click listener is set on each show and bound to this show's package name.
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the market listing for the advertised package, then logs a click
                    // event.
                    NativeInteraction.OpenMarket(adInfo.packageName);
                    UmengShareHelper.logEventWithValue("quit_ad", "click_" + adInfo.packageName);//上报：点击广告
                }
            });
        } else {
            // Without ad info, the image is hidden and only the quit question shows.
            titleView.setText("确定要退出吗？");
            adImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onViewCreated(View view) {
        ViewHolder holder = new ViewHolder(view);
        adImage = (DuoImageView) holder.getView(R.id.ad_cover_iv);
        titleView = (TextView) holder.getView(R.id.title_tv);
        setupButton(holder, "bg_quit_btn_2", R.id.btn_cancel, "再玩玩");
        setupButton(holder, "bg_quit_btn_1", R.id.btn_ok, "退出");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Cancel only dismisses.
                dismiss();
                break;
            case R.id.btn_ok:
                if (listener != null) {
                    // Called before dismiss(), so the quit action runs while the popup is still
                    // up.
                    listener.onQuit();
                }
                dismiss();
                break;
        }
    }

    /**
     * Stored on the instance, so a popup rebuilt for a new activity starts with no listener. Set
     * it after each getInstance.
     */
    public QuitPopup setListener(@NonNull QuitListener listener) {
        this.listener = listener;
        return this;
    }

    public interface QuitListener {
        void onQuit();
    }
}
