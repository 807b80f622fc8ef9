/*
 * Lays out a feed ad with an image on the left, a title, a description, a platform logo and a
 * close button. The owner fills it through setFeedMessage and setLogo, and decides what closing
 * does through setOnCloseClickListener. Images are loaded by Glide under the application context,
 * so a load is not tied to this view's lifecycle.
 */
package com.melnodex.child.story.ui.view.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.melnodex.child.story.App;
import com.melnodex.games.earlyedu.R;

/**
 * 信息流图片左布局
 */
public class FeedImageLeftView extends ConstraintLayout {
    private ImageView feedImage, logoView, closeButton;
    private TextView titleView, descView;
    /**
     * Supplied by the owner; without one, the close button does nothing.
     */
    private AdDestroyable closeListener;

    public FeedImageLeftView(Context context) {
        super(context);
        initView();
    }

    public FeedImageLeftView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeedImageLeftView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Binds the child views of the inflated layout and routes close clicks to whichever listener
     * is set at click time.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_feed_ad, this);
        feedImage = findViewById(R.id.iv_feed);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_des);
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

    public void setFeedMessage(String feedUrl, String title, String desc) {
        // Glide loads the image asynchronously, so the image may appear after the text has been
        // set.
        Glide.with(App.getInstance()).load(feedUrl).into(feedImage);
        titleView.setText(title);
        descView.setText(desc);
    }

    /**
     * Overload for a logo already held as a bitmap; the other overload loads the logo from a URL.
     */
    public void setLogo(Bitmap bitmap) {
        logoView.setImageBitmap(bitmap);
    }

    public void setLogo(String logoUrl) {
        Glide.with(App.getInstance()).load(logoUrl).into(logoView);
    }

    /**
     * The listener can be set after construction, because the click handler reads the field only
     * when a click happens.
     */
    public void setOnCloseClickListener(AdDestroyable listener) {
        this.closeListener = listener;
    }
}
