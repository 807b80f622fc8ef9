/*
 * Glide bitmap transformation that turns a corner radius given in dp into pixels each time it
 * runs, then rounds the bitmap's corners by that amount. equals, hashCode and the disk cache key
 * all depend only on the radius. Glide therefore treats two instances with the same radius as one
 * transformation and shares cached results between them.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners by a radius given in dp.
 */
public class RoundedTransformation extends BitmapTransformation {
    /**
     * Prefix of both the hash and the disk cache key; changing it means entries cached under the
     * old key are no longer found.
     */
    private static final String ID = "com.melnodex.child.story.ui.util.loadImage.RoundedTransformation";
    private final int radiusDp;

    public RoundedTransformation(int radiusDp) {
        this.radiusDp = radiusDp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Uses the system display density, e.g. 8 dp at density 2.75 gives round(22.0) = 22 px; a
        // radius of 0 dp or less is raised to 1 px on the next line.
        int px = Math.round(radiusDp * Resources.getSystem().getDisplayMetrics().density);
        return TransformationUtils.roundedCorners(pool, toTransform, Math.max(px, 1));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedTransformation && ((RoundedTransformation) o).radiusDp == radiusDp;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusDp;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Encodes the same field that equals compares: the ID followed by the radius as decimal
        // text, e.g. radius 8 appends "8".
        messageDigest.update((ID + radiusDp).getBytes(Charset.forName("UTF-8")));
    }
}
