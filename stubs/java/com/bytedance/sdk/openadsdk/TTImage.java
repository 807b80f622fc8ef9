package com.bytedance.sdk.openadsdk;

/** Stand-in for Pangle's ad image. */
public class TTImage {
    private final String imageUrl;

    /**
     * Keeps only the image URL, while Pangle's TTImage also takes and reports the image's width
     * and height.
     */
    public TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
