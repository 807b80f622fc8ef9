/*
 * Shows a non-cancellable dialog with a QR code encoded from a given string, plus two buttons that
 * close it and report confirm or cancel through PayCallback. The static show() sets the content
 * and callback before showing. onCreate then inflates the layout, starts the background QR
 * encoding and binds both buttons.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.melnodex.child.story.ui.util.WindowUtils;
import com.melnodex.child.story.util.DensityUtils;
import com.melnodex.core.thread.ThreadManager;
import com.melnodex.games.earlyedu.R;

public class WxPayQrDialog extends Dialog implements View.OnClickListener {

    private String qrContent;
    private boolean immersive;
    private PayCallback listener;

    public WxPayQrDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    private void setupExtras() {
    }

    /**
     * Reads qrContent when the task runs, so it must be set before onCreate calls this method. The
     * bitmap is 100 dp square converted to pixels, for example about 300 px on a 3x density
     * screen.
     */
    public void loadQrCode(final ImageView imageView) {
        // encode off the main thread, then set the bitmap on the main thread
        ThreadManager.execute(ThreadManager.ThreadPriority.NORMAL, new Runnable() {
            @Override public void run() {
                final Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(qrContent, DensityUtils.dip2px(100.0F));
                new Handler(Looper.getMainLooper())
                        .post(() -> setBitmap(imageView, bitmap));
            }

            private void setBitmap(ImageView view, Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        });
    }

    private void bindButtons() {
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
    }

    /**
     * A null activity shows nothing. The fields are assigned before show() because onCreate,
     * triggered by the first show, reads qrContent, listener and immersive.
     */
    public static void show(Activity activity, String qrContent, PayCallback callback) {
        if (activity == null) return;

        WxPayQrDialog dialog = new WxPayQrDialog(activity);
        dialog.listener = callback;
        dialog.qrContent = qrContent;
        dialog.immersive = false;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss first and then notify the callback if one was given; other view ids
        // are ignored.
        switch (v.getId()) {
            case R.id.bt_cancel:
                dismiss();
                if (null != listener) {
                    listener.onCancel();
                }
                break;
            case R.id.bt_confirm:
                dismiss();
                if (null != listener) {
                    listener.onConfirm();
                }
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popupwindow_wx_code_pay);

        // With the back key and outside touches disabled, the dialog closes only through the
        // buttons or a direct dismiss call.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setupExtras();

        ImageView imageView = findViewById(R.id.iv_code);
        loadQrCode(imageView);

        bindButtons();

        // show() sets immersive to false, so dialogs opened through it skip these window changes.
        if (immersive) {
            WindowUtils.setTransparentStatusBar(getWindow());
            WindowUtils.setImmersive(getWindow());
        }
    }

    public interface PayCallback {
        void onConfirm();
        void onCancel();
    }
}
