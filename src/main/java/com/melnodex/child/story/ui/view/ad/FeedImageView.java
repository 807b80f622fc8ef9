/*
 * Lays out an image-only feed ad with a platform logo and a close button that calls an
 * owner-supplied listener. The three setFeedMessage overloads differ in how the logo is given: as
 * a bitmap, as a URL, or not at all. Glide loads the images, some requests under the application
 * context and some under the view's context.
 */
package com.melnodex.child.story.ui.view.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.melnodex.child.story.App;
import com.melnodex.games.earlyedu.R;

/**
 * 信息流图片布局
 */
public class FeedImageView extends ConstraintLayout {
    private ImageView feedImage, logoView, closeButton;
    /**
     * Invoked by the close button; when it is null, a click has no effect.
     */
    private AdDestroyable closeListener;

    public FeedImageView(Context context) {
        super(context);
        initView();
    }

    public FeedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_feed_img_ad, this);
        feedImage = findViewById(R.id.iv_feed);
        logoView = findViewById(R.id.iv_logo);
        closeButton = findViewById(R.id.iv_close_banner);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.destroy();
                }
            }
        });
    }

    /**
     * The main image is loaded with the view's context here, while the bitmap logo is set
     * directly.
     */
    public void setFeedMessage(String feedUrl, Bitmap logoBitmap) {
        Glide.with(getContext()).load(feedUrl).into(feedImage);
        logoView.setImageBitmap(logoBitmap);
    }

    /**
     * The ad image is loaded under the application context and the logo under the view's context,
     * so only the logo request follows the view's host.
     */
    public void setFeedMessage(String feedUrl, String logoUrl) {
        Glide.with(App.getInstance()).load(feedUrl).into(feedImage);
        Glide.with(getContext()).load(logoUrl).into(logoView);
    }

    /**
     * Sets only the ad image; the logo keeps whatever it showed before.
     */
    public void setFeedMessage(String feedUrl) {
        Glide.with(App.getInstance()).load(feedUrl).into(feedImage);
    }

    public void setOnCloseClickListener(AdDestroyable listener) {
        this.closeListener = listener;
    }
}
