/*
 * Shows a modal privacy-consent dialog that back presses and outside touches cannot cancel.
 * showDialog creates it, attaches the activity and callback, and shows it. onCreate then turns up
 * to three 《》-bracketed titles in the description into links to the privacy policy, user agreement
 * and children's personal information guide. Agree records consent, dismisses and reports
 * onAgreed, while disagree and close report onDisagreed.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.ui.activity.WebViewActivity;
import com.melnodex.games.earlyedu.R;

public class PrivacyDialog extends Dialog implements View.OnClickListener {
    public interface PrivacyCallback {
        void onAgreed();

        void onDisagreed();
    }

    /**
     * Set only by showDialog; the link spans and openLink use it, so the dialog is meant to be
     * shown through showDialog.
     */
    private Activity activity;
    private PrivacyCallback callback;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_privacy);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setupPrivacyText();
        bindButtons();
    }

    /**
     * 绑定「同意」「关闭」「不同意」按钮点击事件
     */
    private void bindButtons() {
        findViewById(R.id.bt_agree).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.bt_disagree).setOnClickListener(this);
    }

    /**
     * 设置隐私政策文本，将《》中的内容设置为可点击的链接
     *     规则：
     *      - 最前面的第一个《》中的内容为隐私政策
     *      - 第二个《》中的内容为用户协议
     *      - 第三个《》中的内容为儿童个人信息保护指引
     */
    private void setupPrivacyText() {
        TextView tv_content = findViewById(R.id.tv_content);
        String content = getContext().getResources().getString(R.string.privacy_dialog_des);
        SpannableString spannableString = new SpannableString(content);

        // Each span runs from 《 through 》 inclusive, hence the +1 for the exclusive end; in "read
        // 《A》 and 《B》" the first span covers 5 to 8.
        int firstLeftIn = content.indexOf("《");
        int firstRightIn = content.indexOf("》");
        if (firstLeftIn >= 0 && firstRightIn >= 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.blue_permission));
                }

                @Override
                public void onClick(View widget) {
                    openLink("隐私政策", "https://cdn.example/app_privacy/app/privacy.html?pkg=" + activity.getPackageName());
                }
            }, firstLeftIn, firstRightIn + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod lets ClickableSpans receive taps; it is set only when the first
            // pair is found.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // 第二个链接：《》第二个位置应该在第一个《》之后
        int secondLeft = content.indexOf("《", Math.max(firstRightIn + 1, 0));
        int secondRight = content.indexOf("》", Math.max(firstRightIn + 1, 0));
        if (secondLeft >= 0 && secondRight >= 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.blue_permission));
                }

                @Override
                public void onClick(View v) {
                    openLink("用户协议", "https://www.cdn.example/app_privacy/usr_policy.html?pkg=" + activity.getPackageName());
                }
            }, secondLeft, secondRight + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 第三个《》
        int thirdLeft = content.indexOf("《", Math.max(secondRight + 1, 0));
        int thirdRight = content.indexOf("》", Math.max(secondRight + 1, 0));
        if (thirdLeft >= 0 && thirdRight >= 0) {
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.blue_permission));
                }

                @Override
                public void onClick(View v) {
                    openLink("儿童个人信息保护指引", "https://www.cdn.example/app_privacy/privacy_guide.html?pkg=" + activity.getPackageName());
                }
            };
            spannableString.setSpan(span, thirdLeft, thirdRight + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv_content.setText(spannableString);
    }

    /**
     * 打开隐私政策链接
     */
    private void openLink(String title, String url) {
        // One fixed channel name sends the link to an external viewer in a new, cleared task;
        // every other channel opens it in WebViewActivity with the title and URL as extras.
        if ("bbk".equals(App.getAppInstance().getUmengChannel())) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("adTitle", title);
            intent.putExtra("adUrl", url);

            activity.startActivity(intent);
        }
    }

    /**
     * 显示隐私政策弹窗
     *
     * @param activity Activity
     * @param callback 回调
     */
    public static void showDialog(Activity activity, PrivacyCallback callback) {
        // With no activity nothing is shown and the callback is never called.
        if (activity == null) {
            return;
        }

        PrivacyDialog dialog = new PrivacyDialog(activity);
        dialog.callback = callback;
        dialog.activity = activity;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.bt_agree) {
            // Consent is saved before the dialog is dismissed and before onAgreed runs.
            PreferencesUtils.setAdmitPrivacyPolicy();

            dismiss();
            if (callback != null) {
                callback.onAgreed();
            }
        } else if (id == R.id.bt_disagree || id == R.id.iv_close) {
            if (callback != null) {
                callback.onDisagreed();
            }
        }
    }
}
