package com.melnodex.child.games.babysong.ui.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Root fragment of the babysong screens; keeps the attached context in {@link #context}.
 */
public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        context = ctx;
    }
}
