/*
 * A full-screen confirmation for clearing cached files, cached as one static instance per
 * requesting Context. The root, cancel and confirm views share one click handler. That handler
 * dismisses the popup in every case and clears the cache only on confirm.
 */
package com.melnodex.child.story.ui.tablet.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.util.CacheDirUtils;
import com.melnodex.games.earlyedu.R;

/**
 * Single instance, rebuilt whenever a different Context asks for it.
 */
public class ClearCachePopup extends BasePopupWindow implements View.OnClickListener {
    private static ClearCachePopup instance;
    private final Context ownerContext;

    private ClearCachePopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.tablet_popup_window_clear_cache, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ownerContext = context;
        super.init();
    }

    /**
     * A new instance is built when the context differs from the one in use.
     */
    public static ClearCachePopup getInstance(@NonNull Context context) {
        // Compared by reference. Unlike AboutPopup, the instance is not dropped on dismiss, so it
        // is reused while the same Context keeps asking.
        if (instance == null || instance.ownerContext != context) {
            instance = new ClearCachePopup(context);
        }
        return instance;
    }

    @Override
    protected void onViewCreated(View view) {
        // Tapping the backdrop acts like cancel.
        view.findViewById(R.id.popup_layout_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.popup_layout_clear_cache_cancel).setOnClickListener(this);
        view.findViewById(R.id.popup_layout_clear_cache_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.popup_layout_clear_cache_sure) {
            // clearCache runs synchronously inside the click, and whatever it returns is passed
            // straight to the toast.
            ToastUtil.show(CacheDirUtils.clearCache(view.getContext()));
        }
        dismiss();
    }
}
