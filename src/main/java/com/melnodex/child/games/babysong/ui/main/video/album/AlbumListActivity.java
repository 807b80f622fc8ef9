/*
 * Hosts one VideoAlbumListFragment in a toolbar screen and configures it from intent extras. When
 * a "videoAlbum" extra is present, the fragment lists that album's children and receives the
 * album, a chained path id and analytics event names as arguments. Without an album, a
 * search-results variant is built from the "keys" extra if "isSearched" is set; otherwise the
 * activity closes. Fragment flags are assigned directly on the instance before the add transaction
 * is committed.
 */
package com.melnodex.child.games.babysong.ui.main.video.album;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.games.babysong.ui.main.video.VideoAlbumListFragment;
import com.umeng.analytics.MobclickAgent;

public class AlbumListActivity extends ToolbarActivity {
    /**
     * Album passed by the launcher; when it is null the search branch below is taken.
     */
    private VideoAlbum album;
    private boolean audio = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fragment);
        album = (VideoAlbum) getIntent().getSerializableExtra("videoAlbum");
        audio = getIntent().getBooleanExtra("isAudio", false);

        // With no album, show search results if "isSearched" is true, or else finish.
        if (album == null) {
            boolean isSearched = getIntent().getBooleanExtra("isSearched", false);
            if (isSearched){
                String keys = getIntent().getStringExtra("keys");
                VideoAlbumListFragment albumListFragment = VideoAlbumListFragment.newInstance();
                albumListFragment.refreshEnabled2 = false;
                albumListFragment.headerEnabled = false;
                // The search keys serve both as the fragment's sourceUrl and as the toolbar title.
                albumListFragment.sourceUrl = keys;
                albumListFragment.cdnMode = true;
                setTitleTextWithBack(keys,true);

                Bundle args = new Bundle();
                args.putString("pathid", "7");
                args.putString("fr", "search_more");
                albumListFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, albumListFragment).commit();
            }else {
                finish();
            }


            // Returning here keeps the album setup below from running with a null album, both
            // after the search fragment is added and after finish().
            return;
        }
        setTitleTextWithBack(album.name, true);
        VideoAlbumListFragment albumListFragment = VideoAlbumListFragment.newInstance();
        albumListFragment.refreshEnabled2 = false;
        albumListFragment.headerEnabled = false;
        albumListFragment.useNameEvent = true;

        Bundle args = new Bundle();
        args.putInt("root_id", album.id);
        args.putString("head_umeng_id", "ev_theme_subtheme_click");
        // The path id chains the parent path with this album's id: pathid "3,5" with id 12 gives
        // "3,5,12", while an empty pathid gives just "12".
        if (TextUtils.isEmpty(album.pathid)) {
            args.putString("pathid", album.id + "");
        } else {
            args.putString("pathid", album.pathid + "," + album.id);
        }

        // Star albums use fixed event names. Other albums use their own pv_key, ev_key and vv when
        // those are set, and fall back to the theme defaults when they are empty.
        if (album.isFromStar) {
            MobclickAgent.onEvent(this.activity, "pv_star_album", album.name);
            args.putString("list_click_umeng_id", "ev_star_album_click");
            args.putString("umeng_vv", "vv_star_album");
        } else {

            if (TextUtils.isEmpty((album.pv_key))) {
                MobclickAgent.onEvent(this.activity, "pv_theme", album.name);
            } else {
                MobclickAgent.onEvent(this.activity, album.pv_key, album.name);
            }

            if (TextUtils.isEmpty((album.ev_key))) {
                args.putString("list_click_umeng_id", "ev_theme_album_click");
            } else {
                args.putString("list_click_umeng_id", album.ev_key);
            }

            if (TextUtils.isEmpty(album.vv)) {
                args.putString("umeng_vv", "vv_theme");
            } else {
                args.putString("umeng_vv", album.vv);
            }
        }


        // The album itself also goes into the arguments so the fragment receives the whole object.
        args.putSerializable("videoAlbum", album);
        albumListFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, albumListFragment).commit();
    }
}
