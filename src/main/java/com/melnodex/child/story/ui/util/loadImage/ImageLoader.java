package com.melnodex.child.story.ui.util.loadImage;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into ImageViews with Glide. Options carry a placeholder and a corner radius in dp.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Placeholder (0 = none) and rounded corners of radiusDp (0 = square). */
    public static RequestOptions options(int placeholder, int radiusDp) {
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        if (radiusDp > 0) {
            options = options.transform(new CenterCrop(), new RoundedTransformation(radiusDp));
        }
        return options;
    }

    public void display(ImageView view, String url) {
        display(view, url, null);
    }

    /** url may be a web address or a local file path. */
    public void display(ImageView view, String url, RequestOptions options) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (options == null) {
            options = new RequestOptions();
        }
        if (TextUtils.isEmpty(url)) {
            Glide.with(context).clear(view);
            view.setImageDrawable(null);
            return;
        }
        Glide.with(context).load(url).apply(options).into(view);
    }

    /** A round avatar. */
    public void displayAvatar(ImageView view, String url) {
        display(view, url, RequestOptions.circleCropTransform());
    }
}
