package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.games.earlyedu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

/** A course game from the list: its bundle is fetched and unpacked, then the H5 game host serves and shows it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CocosLoadingActivityTest {

    @Test
    public void gameIsDownloadedUnpackedAndOpenedInTheGameHost() {
        CommonBean game = new CommonBean();
        game.id = 8011;
        game.name = "数苹果";
        game.type = 1;
        game.version = 1;
        game.url = "https://bb.tinytunes.example/cdn/game/8011_v1.zip";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CocosLoadingActivity.class);
        intent.putExtras(game.toBundle("list", 121));
        CocosLoadingActivity loading = Robolectric.buildActivity(CocosLoadingActivity.class, intent).setup().get();

        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(loading).getNextStartedActivity();
        }
        assertNotNull("game not launched", next);
        assertEquals(GameServerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8011, next.getIntExtra("rid", 0));
        assertTrue(loading.isFinishing());
        Game played = null;
        for (Game g : DbManager.getInstance().getDaoSession().getGameDao().loadAll()) {
            if (g.id == 8011) played = g;
        }
        assertTrue(played != null && played.time > 0);

        GameServerActivity host = Robolectric.buildActivity(GameServerActivity.class, next).setup().get();
        WebView web = host.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:20324/8011_v1/index.html", shadowOf(web).getLastLoadedUrl());
    }
}
