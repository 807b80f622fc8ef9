package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnodex.ui.utils.ButtonDrawables;

/** ImageView whose image can be switched by drawable name (with its pressed state, see ButtonDrawables). */
public class DuoImageView extends AppCompatImageView {
    public DuoImageView(Context context) {
        super(context);
    }

    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatusImage(String drawableName) {
        setImageDrawable(ButtonDrawables.getDrawable(getContext(), drawableName));
    }
}
