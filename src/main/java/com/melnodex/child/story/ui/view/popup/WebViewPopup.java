/*
 * Full-screen popup that shows one white message on a dimmed backdrop. Its views are built in code
 * from the activity, and it dismisses itself when the view handed to onViewCreated is tapped.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.story.ui.util.BasePopupWindow;

/**
 * Tells the user over the web page that the shared points were exchanged for VIP.
 */
public class WebViewPopup extends BasePopupWindow {

    public WebViewPopup(Activity activity) {
        super(activity, buildContent(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        init();
    }

    private static View buildContent(Activity a) {
        float d = a.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(a);
        root.setGravity(Gravity.CENTER);
        // ARGB black with alpha 0x99, about 60% opacity, so the page behind shows through dimmed.
        root.setBackgroundColor(0x99000000);
        TextView msg = new TextView(a);
        // 24 dp of padding on every side of the message, e.g. (int) 66.0 = 66 px at density 2.75.
        int pad = (int) (24 * d);
        msg.setPadding(pad, pad, pad, pad);
        msg.setBackgroundColor(0xffffffff);
        msg.setText("兑换成功，VIP已到账");
        root.addView(msg);
        return root;
    }

    @Override
    protected void onViewCreated(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
