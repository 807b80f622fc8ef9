/*
 * A single shared exit popup with three buttons: stay, quit after clearing user data, or hide the
 * app by opening the home screen. When AdManager has ad info, bindContent shows a tappable ad
 * cover with analytics events; otherwise it shows a plain confirmation title. getInstance replaces
 * the static activity on every call, and that activity is used both for button drawables and for
 * starting intents.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.data.mgr.AdManager;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.controller.GradeAgeController;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ButtonDrawables;
import com.melnodex.ui.utils.ViewHolder;
import com.melnodex.ui.widget.DuoImageView;

public class QuitAppDialog extends BasePopupWindow implements View.OnClickListener {

    private static QuitAppDialog instance = null;
    /**
     * Replaced on every getInstance call, so intents and drawables always use the latest caller.
     */
    private static Activity activity;

    private TextView titleView = null;
    private DuoImageView adCover = null;


    private QuitAppDialog(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_quit_app, null), -1, -1);
        super.initWindow();
    }

    /**
     * Sends the user to the launcher without finishing the app, which is what the hide button
     * relies on.
     */
    private void goHome() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startIntent(i);
    }

    private void bindButton(ViewHolder holder, String bgName, int id, String text) {
        TextView textView = (TextView) holder.getView(id);
        textView.setBackground(ButtonDrawables.getDrawable(activity, bgName));
        textView.setText(text);
        textView.setOnClickListener(this);
    }

    public static QuitAppDialog getInstance(Activity context) {
        activity = context;
        if (instance == null)
            instance = new QuitAppDialog(context);
        return instance;
    }

    /**
     * Failures to start are printed and swallowed, so the hide button never crashes the popup.
     */
    private void startIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindContent() {
        AdManager.AdInfo adInfo = AdManager.getInstance().getAdInfo();
        if (adInfo != null) {
            titleView.setText("乐乐猜你喜欢");
            adCover.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().display(adCover, adInfo.imageUrl);
            // One "show_" event is logged each time content is bound with an ad, and a "click_"
            // event on each tap; both carry the ad's package name.
            UmengShareHelper.logEventWithValue("quit_ad", "show_" + adInfo.packageName);

            adCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeInteraction.OpenMarket(adInfo.packageName);
                    UmengShareHelper.logEventWithValue("quit_ad", "click_" + adInfo.packageName);
                }
            });

        } else {
            titleView.setText("确定要退出吗？");
            adCover.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(View v) {
        ViewHolder holder = new ViewHolder(v);
        adCover = (DuoImageView) holder.getView(R.id.ad_cover_iv);
        titleView = (TextView) holder.getView(R.id.title_tv);
        bindButton(holder, "bg_quit_btn_2", R.id.btn_cancel, "再玩玩");
        bindButton(holder, "bg_quit_btn_1", R.id.btn_ok, "退出");
        bindButton(holder, "bg_quit_btn_3", R.id.btn_hide, "隐藏");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Quitting clears user data before closing; stay and hide leave the data
                // untouched.
                GradeAgeController.clearUserData();
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_hide:
                goHome();
                dismiss();
                break;
        }
    }

}
