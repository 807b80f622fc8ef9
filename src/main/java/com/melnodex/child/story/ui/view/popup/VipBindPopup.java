/*
 * Full-screen popup with a dimmed backdrop around a message box that has two text buttons. Each
 * button dismisses the popup and then reports to the ResultCallback: bind calls success and later
 * calls fail(0). buildContent creates the view tree in code, and initViews finds the two buttons
 * by their string tags, so those tags must match in both places. Instances come from create, which
 * builds on the application context.
 */
package com.melnodex.child.story.ui.view.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.ui.util.BasePopupWindow;

import callback.ResultCallback;

/**
 * Offers to move the VIP bought on this device to the signed-in account: "bind" reports success,
 * "not now" reports fail(0).
 */
public class VipBindPopup extends BasePopupWindow {
    private final ResultCallback callback;

    private VipBindPopup(Context context, View content, ResultCallback callback) {
        // Fills the whole screen, so the translucent backdrop covers everything behind the box.
        super(context, content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.callback = callback;
        initWindow();
    }

    public static VipBindPopup create(ResultCallback callback) {
        Context context = App.getInstance();
        return new VipBindPopup(context, buildContent(context), callback);
    }

    private static View buildContent(Context c) {
        float d = c.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(c);
        root.setGravity(Gravity.CENTER);
        // ARGB black with alpha 0x99 (153 of 255, about 60%), dimming the screen behind the box.
        root.setBackgroundColor(0x99000000);
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xffffffff);
        int pad = (int) (20 * d);
        box.setPadding(pad, pad, pad, pad);
        TextView msg = new TextView(c);
        msg.setText("本机已开通的VIP尚未绑定账号，是否绑定到当前账号？");
        box.addView(msg);
        LinearLayout buttons = new LinearLayout(c);
        buttons.setGravity(Gravity.END);
        TextView later = new TextView(c);
        later.setText("暂不");
        // The tags let initViews find the buttons without view ids.
        later.setTag("later");
        later.setPadding(pad, pad / 2, pad, 0);
        TextView bind = new TextView(c);
        bind.setText("绑定");
        bind.setTag("bind");
        bind.setPadding(pad, pad / 2, 0, 0);
        buttons.addView(later);
        buttons.addView(bind);
        box.addView(buttons);
        // The box is 280 dp wide, e.g. (int) 770.0 = 770 px at density 2.75, and as tall as its
        // content.
        root.addView(box, new LinearLayout.LayoutParams((int) (280 * d), ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    protected void initViews(View view) {
        view.findViewWithTag("bind").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback runs, so it is already gone when the
                // callback acts on the answer.
                dismiss();
                if (callback != null) {
                    callback.success();
                }
            }
        });
        view.findViewWithTag("later").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    // "Not now" is reported as fail with code 0.
                    callback.fail(0);
                }
            }
        });
    }
}
