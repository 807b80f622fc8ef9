/*
 * Full-screen popup around the pop_user_verify layout: tapping outside the VerifyView area
 * dismisses it, and option choices inside the view go to whatever listener the caller registers.
 */
package com.melnodex.child.games.babysong.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.util.BasePopupWindow;

public class VerifyPopup extends BasePopupWindow {
    public VerifyPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.pop_user_verify, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.init();
    }

    @Override
    protected void initView(View view) {
        verifyView = (VerifyView) view.findViewById(R.id.verify_view);
        // An empty handler makes the VerifyView consume taps itself, so touches inside it never
        // reach root_layout's dismiss handler.
        verifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        view.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPopup.this.dismiss();
            }
        });
    }

    /**
     * Relies on verifyView having been set by initView during construction.
     */
    public void setOnOptionClickListener(VerifyView.OptionListener onOptionClickedListener) {
        verifyView.setOnOptionClickedListener(onOptionClickedListener);
    }

    private VerifyView verifyView;
}
