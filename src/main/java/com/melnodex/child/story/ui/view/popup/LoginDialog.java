/*
 * A full-screen login popup, kept as a single instance, that offers WeChat app login or WeChat
 * QR-code login, both gated on ticking the user-agreement box. getInstance records the current
 * activity and clears any earlier callback, so setCallback must come after it. A QR login goes
 * from showWeChatCode to WeChatLoginHelper, then an EventBus scan event shows the scanned hint,
 * and onLoginSuccess passes the user to UserManager. Each onShow resets the checkbox and returns
 * to the button pane, because the same instance is reused across shows.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnodex.base.utils.Prefs;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.LoginEvents2;
import com.melnodex.child.story.ui.activity.WebViewActivity;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.util.WeChatLoginHelper;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.DuoImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

import callback.Callback2;

public class LoginDialog extends BasePopupWindow implements View.OnClickListener,
        WeChatLoginHelper.LoginCallback {
    /**
     * Shared by every caller; it is built with the application context, so it holds no activity
     * itself.
     */
    private static LoginDialog instance = null;
    /**
     * Held weakly so the singleton does not keep a finished activity alive; it may be cleared, so
     * every use goes through currentActivity.
     */
    private static WeakReference<Activity> activityRef;
    private ImageView agreeIcon;
    private boolean agreed;
    /**
     * Forwarded to UserManager on login; null unless setCallback runs after the latest
     * getInstance.
     */
    private Callback2<DuoUser> loginCallback;

    public LoginDialog(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_user_login, null), -1, -1);
        super.initWindow();
        // The guard prevents a second EventBus registration of the same object.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private static Activity currentActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Starts nothing if the activity has been collected, so a link tap after it closes is silently
     * ignored.
     */
    private static void startFromActivity(Intent intent) {
        Activity current = currentActivity();
        if (current != null) current.startActivity(intent);
    }

    /**
     * Shows a toast only when the box is unticked; callers return early on false.
     */
    private boolean checkAgreed() {
        if (!agreed)
            ToastUtil.show("请先勾选页面下方的《用户协议》《隐私政策》");
        return agreed;
    }

    private void initAgreement(View view) {

        view.findViewById(R.id.iv_agree).setOnClickListener(this);
        agreeIcon = view.findViewById(R.id.iv_agree);
        agreed = false;
        agreeIcon.setImageResource(R.drawable.ic_login_agreement_unchoosed);
        setAgreementLinks(view);
    }

    /**
     * Swaps the button pane for the QR pane and clears any old bitmap, so a stale code is not
     * shown before WeChatLoginHelper draws the new one into iv_wx_code. The scanned hint is hidden
     * until a QrcodeScannedEvent arrives.
     */
    private void showWeChatCode() {
        LinearLayout ll_login = getContentView().findViewById(R.id.ll_login);
        ConstraintLayout cl_wx_code_login = getContentView().findViewById(R.id.cl_wx_code_login);
        ll_login.setVisibility(View.GONE);
        cl_wx_code_login.setVisibility(View.VISIBLE);
        ImageView iv_wx_code = getContentView().findViewById(R.id.iv_wx_code);
        iv_wx_code.setImageBitmap(null);
        WeChatLoginHelper.login(iv_wx_code, this);

        LinearLayout ll_code_scanned = getContentView().findViewById(R.id.ll_code_scanned);
        ll_code_scanned.setVisibility(View.GONE);

    }

    /**
     * Turns two ranges of the login_hint text into links for the user agreement and the privacy
     * policy.
     */
    private void setAgreementLinks(View view) {
        final TextView textView = view.findViewById(R.id.tv_agree);
        String text = App.getInstance().getResources().getString(R.string.login_hint);
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // On the "bbk" channel the page opens through an ACTION_VIEW intent with NEW_TASK
                // and CLEAR_TASK. Other channels open it inside WebViewActivity, passing the title
                // and URL as extras.
                if ("bbk".equals(App.getAppInstance().getUmengChannel())){
                    Uri uri = Uri.parse("https://www.policy.example/app/user_policy.html?pkg=" + mContext.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startFromActivity(intent);

                }else{
                    // 用户协议
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("adTitle", "用户协议");
                    intent.putExtra("adUrl", "https://www.policy.example/app/user_policy.html?pkg=" + mContext.getPackageName());
                    startFromActivity(intent);
                }

            }
        };


        ClickableSpan clickableSpan2 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if ("bbk".equals(App.getAppInstance().getUmengChannel())){
                    Uri uri = Uri.parse("https://policy.example/app/privacy.html?pkg=" + mContext.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startFromActivity(intent);

                }else{
                    // 隐私政策
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("adTitle", "隐私政策");
                    intent.putExtra("adUrl", "https://policy.example/app/privacy.html?pkg=" + mContext.getPackageName());
                    startFromActivity(intent);
                }

            }
        };

        // The offsets 2–8 and 9–15 are fixed character positions in login_hint, so editing that
        // string means moving these ranges too.
        spannableString.setSpan(clickableSpan1, 2, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5abfff")), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(clickableSpan2, 9, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5abfff")), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Every call replaces the stored activity and drops the previous callback, so a callback set
     * for an earlier screen cannot fire for this one.
     */
    public static LoginDialog getInstance(Activity context) {
        activityRef = new WeakReference<>(context);
        if (instance == null)
            instance = new LoginDialog(App.getInstance());
        instance.loginCallback = null;
        return instance;
    }

    @Override
    public void dismiss() {
        // Also ends the WeChat QR session, so every close path, including a successful login,
        // stops it.
        super.dismiss();
        WeChatLoginHelper.logout();
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.root_layout).setOnClickListener(this);
        DuoImageView wxCodeLogin = view.findViewById(R.id.wx_code_login);
        // These buttons are looked up with null checks, so the layout may leave either of them
        // out.
        if (wxCodeLogin != null) {
            wxCodeLogin.setOnClickListener(this);
        }
        DuoImageView wxLoginBtn = view.findViewById(R.id.wx_login_btn);
        if (wxLoginBtn != null) {
            wxLoginBtn.setOnClickListener(this);
        }
        // container_layout has no case in onClick; making it clickable lets taps on the panel be
        // consumed instead of dismissing through root_layout.
        view.findViewById(R.id.container_layout).setOnClickListener(this);
        initAgreement(view);
    }

    @Override
    public void onShow(View view) {
        super.onShow(view);
        // Consent is reset on every show, so a reused instance never starts ticked.
        if (agreeIcon != null) {
            agreed = false;
            agreeIcon.setImageResource(R.drawable.ic_login_agreement_unchoosed);

        }
        LinearLayout ll_login = getContentView().findViewById(R.id.ll_login);
        ConstraintLayout cl_wx_code_login = getContentView().findViewById(R.id.cl_wx_code_login);

        ll_login.setVisibility(View.VISIBLE);
        cl_wx_code_login.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_layout:
                // root_layout is the full-screen backdrop, so a tap outside the panel closes the
                // dialog.
                dismiss();
                break;
            case R.id.iv_agree:
                agreed = !agreed;
                agreeIcon.setImageResource(agreed ? R.drawable.ic_login_agreement_choosed :
                        R.drawable.ic_login_agreement_unchoosed);
                // The new state is saved on each toggle, so unticking also writes false.
                Prefs.putBoolean("key_login_user_pricavy", agreed);
                break;
            case R.id.wx_code_login:
                if (!checkAgreed()) return;
                showWeChatCode();
                break;
            case R.id.wx_login_btn:
                if (!checkAgreed()) return;
                // The dialog closes even when the activity is gone and no login starts.
                Activity current = currentActivity();
                if (current != null)
                    UserManager.getInstance().login(current, SHARE_MEDIA.WEIXIN, loginCallback);
                dismiss();
                break;
        }
    }

    /**
     * Delivered on the main thread, so the view can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQrcodeScanned(LoginEvents2.QrcodeScannedEvent event) {
        LinearLayout ll_code_scanned = getContentView().findViewById(R.id.ll_code_scanned);
        ll_code_scanned.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginSuccess(final DuoUser duoUser) {
        // Posted to the main looper so UserManager and dismiss run on the UI thread, whatever
        // thread reports success.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UserManager.getInstance().loginWithUser(duoUser, loginCallback);
                dismiss();
            }
        });
    }

    public void setCallback(Callback2<DuoUser> callback) {
        loginCallback = callback;
    }
}
