/*
 * A small drop-down menu with clear-cache and about entries, built once on the application context
 * and shared. The activity passed to getInstance is held weakly. It is used to compute the
 * drop-down offset and to open the follow-up popup for the tapped entry.
 */
package com.melnodex.child.story.ui.tablet.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import com.melnodex.child.story.App;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.util.DensityUtils;
import com.melnodex.games.earlyedu.R;

public class MorePopup extends BasePopupWindow implements View.OnClickListener {
    /**
     * Replaced on every getInstance call. It is weak so the shared popup does not keep an activity
     * alive.
     */
    private static WeakReference<Activity> anchorActivity;
    private static MorePopup instance;

    @SuppressLint("InflateParams")
    private MorePopup(Context context) {
        // Wraps its width and is fixed at 100 dp tall.
        super(context, LayoutInflater.from(context).inflate(R.layout.tablet_popup_window_more, null), ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(context, 100.0F));
        super.init();
    }

    public static MorePopup getInstance(Activity activity) {
        if (instance == null) {
            // Built on the application context, so it does not depend on any single activity.
            instance = new MorePopup(App.getInstance());
        }
        anchorActivity = new WeakReference<>(activity);
        return instance;
    }

    @Override
    protected void onViewCreated(View view) {
        view.findViewById(R.id.tablet_more_popup_clear).setOnClickListener(this);
        view.findViewById(R.id.tablet_more_popup_about).setOnClickListener(this);
    }

    @Override
    protected void onShowAt(View view) {
        // Shown 17 px right of the anchor and 23 dp below it. getInstance must have set
        // anchorActivity before this runs.
        showAsDropDown(view, 17, DensityUtils.dip2px(anchorActivity.get(), 23.0F));
    }

    @Override
    public void onClick(View view) {
        // Dismissed first, so the menu is gone before the next popup opens from the same view.
        dismiss();
        switch (view.getId()) {
            case R.id.tablet_more_popup_clear:
                ClearCachePopup.getInstance(anchorActivity.get()).show(view);
                break;
            case R.id.tablet_more_popup_about:
                AboutPopup.getInstance(anchorActivity.get()).show(view);
                break;
            default:
                break;
        }
    }
}
