/*
 * Shows one album's videos in a VideoListFragment under a toolbar titled with the album name. The
 * album, the "tabAlbums" string, the album id and the album's pathid are read from the intent and
 * handed to the fragment as arguments. The fragment's flags are set on the instance before it is
 * added.
 */
package com.melnodex.child.games.babysong.ui.main.video.album;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.games.babysong.ui.main.video.VideoListFragment;

public class NewVideoListActivity extends ToolbarActivity {
    private VideoAlbum album;
    private String tabAlbums;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fragment);
        // The launcher must supply "videoAlbum", because the title, the id and the pathid are all
        // read from it.
        album = (VideoAlbum) getIntent().getSerializableExtra("videoAlbum");
        tabAlbums = getIntent().getStringExtra("tabAlbums");
        setTitleTextWithBack(album.name, true);

        VideoListFragment videoListFragment = VideoListFragment.newInstance();
        videoListFragment.loadEnabled = false;
        videoListFragment.showPlayCount = true;
        videoListFragment.showHeader = true;

        Bundle args = new Bundle();
        args.putSerializable("videoAlbum", album);
        args.putSerializable("tabAlbums", tabAlbums);
        args.putInt("root_id", album.id);

        // Here pathid is passed as stored, without the album id appended as AlbumListActivity
        // does.
        args.putString("pathid", album.pathid);

        videoListFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, videoListFragment).commit();
    }
}
