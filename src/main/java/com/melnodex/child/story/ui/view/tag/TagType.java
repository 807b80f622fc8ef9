/*
 * Four tag kinds, each pairing a left and a right drawable with a bit value. The decoded bitmaps
 * are cached on the enum constants, so every view shares them. The WIDTH and HEIGHT constants are
 * design units that callers scale.
 */
package com.melnodex.child.story.ui.view.tag;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnodex.games.earlyedu.R;

public enum TagType {
    NEW(R.drawable.ic_tag_new_l, R.drawable.ic_tag_new_r, 1),
    REC(R.drawable.ic_tag_rec_l, R.drawable.ic_tag_rec_r, 2),
    PAY(R.drawable.ic_tag_pay_l, R.drawable.ic_tag_pay_r, 0),
    VIP(R.drawable.ic_tag_vip_l, R.drawable.ic_tag_vip_r, 0);

    public static final int WIDTH_EDGE = 12;
    public static final int WIDTH_L = 78;
    public static final int WIDTH_R = 105;
    public static final int HEIGHT = 48;

    /**
     * Decoded on first request with the Resources passed then; later arguments are ignored.
     */
    private Bitmap bitmapL, bitmapR;

    private int resL, resR, value;

    TagType(int resL, int resR, int value) {
        this.resL = resL;
        this.resR = resR;
        this.value = value;
    }

    public Bitmap getBitmapL(Resources resources) {
        if (bitmapL == null) {
            bitmapL = BitmapFactory.decodeResource(resources, getResL());
        }
        return bitmapL;
    }

    public Bitmap getBitmapR(Resources resources) {
        if (bitmapR == null) {
            bitmapR = BitmapFactory.decodeResource(resources, getResR());
        }
        return bitmapR;
    }

    /**
     * A cached bitmap 96 px high gives 96 / 48 = 2 source pixels per design unit. With nothing
     * decoded yet it returns 1.
     */
    public float getRatio() {
        Bitmap bitmap = null;
        if (bitmapL != null) {
            bitmap = bitmapL;
        } else if (bitmapR != null) {
            bitmap = bitmapR;
        } else {
            return 1.0f;
        }

        return 1.0f * bitmap.getHeight() / HEIGHT;
    }

    /**
     * Value 3 contains NEW and REC; PAY and VIP carry 0, so they never match.
     */
    public static boolean contains(int value, TagType type) {
        return value > 0 && ((value & type.getValue()) != 0);
    }

    public int getResL() {
        return resL;
    }

    public int getResR() {
        return resR;
    }

    public int getValue() {
        return value;
    }
}
