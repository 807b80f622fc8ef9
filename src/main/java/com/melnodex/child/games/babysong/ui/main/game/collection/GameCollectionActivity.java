/*
 * Opens one game album on its own screen. It reads the album from the launching intent and closes
 * at once if there is none. Otherwise it logs the view, shows the album name as a toolbar title
 * with a back button, and hosts a GameListFragment limited to that album.
 */
package com.melnodex.child.games.babysong.ui.main.game.collection;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.GameAlbum;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.games.babysong.ui.main.game.GameListContract;
import com.melnodex.child.games.babysong.ui.main.game.GameListFragment;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class GameCollectionActivity extends ToolbarActivity {
    private GameAlbum album;
    private GameListContract.Loader listCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fragment);
        // The album comes in as a Serializable extra under "gameAlbum". Without it there is no id
        // or name for anything below, so the activity finishes and returns before any analytics or
        // fragment work.
        album = (GameAlbum) getIntent().getSerializableExtra("gameAlbum");
        if (album == null) {
            finish();
            return;
        }
        UmengShareHelper.logEventWithValue("game_album", album.name);

        setTitleTextWithBack(album.name, true);
        GameListFragment fragment = GameListFragment.newInstance();
        fragment.hasTopPadding = false;
        fragment.isGameList = false;
        Bundle bundle = new Bundle();
        bundle.putInt("root_id", album.id);
        bundle.putBoolean("is_delay", false);
        // Appends this album's id to the caller's pathid, so "12" with id 34 gives "12,34". If
        // there is no pathid extra, the concatenation gives "null,34".
        bundle.putString("pathid", getIntent().getStringExtra("pathid") + "," + album.id);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                fragment).commit();
        // commit() is asynchronous, so the visibility hint is posted to run later. By then the
        // transaction has had a chance to add the fragment.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                fragment.setUserVisibleHint(true);
            }
        });
        MobclickAgent.onEvent(this.activity, "pv_game_theme", album.name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
