/*
 * Custom ConstraintLayout that inflates a login panel with QQ and WeChat buttons and a policy
 * checkbox. Every constructor calls initView, so the children and click handlers exist once
 * construction ends. Both buttons first require the checkbox to be ticked; otherwise they show a
 * must-agree toast. The WeChat button then asks UMShareAPI for the WEIXIN platform info and
 * reports errors to the user with a toast.
 */
package com.melnodex.child.games.babysong.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.utils.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class LoginView extends ConstraintLayout {
    private ImageButton qqButton;
    private ImageButton wxButton;
    private CheckBox policyCheckBox;

    public LoginView(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflates view_login directly into this view, then looks up the three children by id. The
     * casts rely on the layout declaring those types.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_login, this);
        qqButton = (ImageButton) findViewById(R.id.bt_qq);
        wxButton = (ImageButton) findViewById(R.id.bt_wx);
        policyCheckBox = (CheckBox) findViewById(R.id.cb_policy);

        qqButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked box stops the click here with a toast.
                if (!policyCheckBox.isChecked()) {
                    ToastUtils.showShortToast(R.string.must_agree_policy);
                    return;
                }

            }
        });

        wxButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!policyCheckBox.isChecked()) {
                    ToastUtils.showShortToast(R.string.must_agree_policy);
                    return;
                }
                // login with wx
                UMAuthListener umAuthListener = new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.i("login ", "onStart");
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        ToastUtils.showShortToast(getResources().getString(R.string.login_error));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        Log.i("login ", "onCancel ");
                    }
                };
                // getPlatformInfo needs an Activity. This view must therefore sit in an Activity
                // context, or the cast throws a ClassCastException.
                UMShareAPI.get(getContext()).getPlatformInfo((Activity)getContext(), SHARE_MEDIA.WEIXIN, umAuthListener);
            }
        });
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


}
