/*
 * Supplies the two pages of the album theme screen. Position 0 is a VideoListFragment and position
 * 1 is a VideoAlbumListFragment; each gets flags set directly on the instance plus a Bundle
 * carrying the album, an id, a path and analytics names chosen by PreferencesUtils.themeAb().
 */
package com.melnodex.child.games.babysong.ui.main.theme;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.main.video.VideoAlbumListFragment;
import com.melnodex.child.games.babysong.ui.main.video.VideoListFragment;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;

public class VideoThemeAdapter extends FragmentPagerAdapter {

    public VideoThemeAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    /**
     * Set only by the two-argument constructor; getItem dereferences it, so the single-argument
     * constructor leaves this adapter unusable.
     */
    private VideoAlbum album;

    public VideoThemeAdapter(@NonNull FragmentManager fm , VideoAlbum album) {
        this(fm);
        this.album = album;
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the two cases in getItem.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:{
                VideoListFragment frag = VideoListFragment.newInstance();
                // Loading on this page follows themeAb(), while page 1's refreshEnabled2 takes the
                // opposite value.
                frag.loadEnabled = PreferencesUtils.themeAb();
                frag.showPlayCount = true;
                frag.uploadNameMode = true;
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoAlbum", album);
                // This page uses the album's cid as root_id, while page 1 uses the album's own id.
                bundle.putInt("root_id" , album.cid);
                bundle.putString("pathid" , album.pathid);
                bundle.putString("umeng_vv" , PreferencesUtils.themeAb()?"vv_themeB":"vv_themeA");
                bundle.putString("list_click_umeng_id" , PreferencesUtils.themeAb()?"ev_theme_album_clickB":"ev_theme_album_clickA");
                frag.setArguments(bundle);
                return frag;
            }
            case 1:{
                VideoAlbumListFragment fragment = VideoAlbumListFragment.newInstance();
                fragment.refreshEnabled2 = !PreferencesUtils.themeAb();
                fragment.headerEnabled = false;
                fragment.navEnabled = false;
                fragment.useNameEvent = true;
                Bundle bundle = new Bundle();
                bundle.putInt("root_id" , album.id);
                // Appends the album id to the existing path: pathid "3,7" with id 12 gives
                // "3,7,12", and an empty pathid gives just "12".
                if(TextUtils.isEmpty(album.pathid))
                    bundle.putString("pathid" , album.id+"");
                else
                    bundle.putString("pathid" , album.pathid+","+album.id);
                bundle.putString("list_click_umeng_id" , PreferencesUtils.themeAb()?"ev_theme_album_clickB":"ev_theme_album_clickA");
                bundle.putString("umeng_vv" , PreferencesUtils.themeAb()?"vv_themeB":"vv_themeA");
                bundle.putSerializable("videoAlbum", album);
                fragment.setArguments(bundle);
                return fragment;
            }
            default:break;
        }

        // Reached only for positions other than 0 and 1, which getCount never requests.
        return null;
    }
}
