/*
 * Fragment that shows one image, given by URL, in a LargeImageView through the shared ImageLoader.
 * newInstance takes no arguments, so the owner supplies the URL later through loadImage.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.child.story.ui.view.image.LargeImageView;
import com.melnodex.games.earlyedu.R;

public class HomeDetailFrg extends BaseFragment {
    private LargeImageView imageView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_detail_home, container, false);
        imageView = view.findViewById(R.id.iv);
        return view;
    }


    public static HomeDetailFrg newInstance() {
        HomeDetailFrg fragment = new HomeDetailFrg();
        return fragment;
    }

    /**
     * Needs onCreateView to have run first, since imageView is only set there.
     */
    public void loadImage(String url){
        ImageLoader.getInstance().display(imageView, url);
    }

}
