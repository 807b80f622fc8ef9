/*
 * Builds the game tab, taps a game for the loader intent, then steps the loader with real sleeps
 * and paused-looper time until it starts a game or shows a dialog. fromGameTab and load are public
 * static so other tests reuse them: the first returns the intent the tap produced, the second the
 * intent the loader then starts. The tests check where each game ends: the H5 host serving its
 * unpacked files over a local HTTP port, the cocos engine pointed at a folder holding main.js, or
 * the retry dialog after a failed download.
 */
package com.melnodex.child.story.ui.activity;

import static com.melnodex.child.games.babysong.ui.main.game.GameListFragmentTest.find;
import static com.melnodex.child.games.babysong.ui.main.game.GameListFragmentTest.tapGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.games.earlyedu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * A game tapped in the game tab: the loader downloads its zip from the content server (stubs/server) and unpacks
 * it, then opens it, an H5 game in the game host that serves it, a cocos game in the engine. A zip the server
 * does not hold ends in the retry dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CocosLoadingActivityTest {

    @Before
    public void consented() {
        PreferencesUtils.setAdmitPrivacyPolicy();
    }

    public static Intent fromGameTab(String name) {
        // Page "2" selects the tab holding the game list; tapGame returns the intent the tap
        // started.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", "2");
        return tapGame(Robolectric.buildActivity(MainActivity.class, i).setup().get(), name);
    }

    /** Runs the loader the intent names until it starts the game. */
    public static Intent load(Intent launch) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> loader = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity loading = Robolectric.buildActivity(loader, launch).setup().get();
        Intent next = null;
        // Up to 200 rounds of 50 ms real sleep and 100 ms of looper time, about 10 s of wall clock
        // and 20 s of looper time; the sleep lets download and unpack threads work, idleFor runs
        // what they posted.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(loading).getNextStartedActivity();
        }
        assertNotNull("game not launched", next);
        // The loader must finish itself once the game is started.
        assertTrue(loading.isFinishing());
        return next;
    }

    @Test
    public void h5GameIsDownloadedUnpackedAndServedByTheGameHost() throws Exception {
        Intent next = load(fromGameTab("数苹果"));
        assertEquals(GameServerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8011, next.getIntExtra("rid", 0));
        // The game's row, keyed by id 8011, must record a play time.
        Game played = DbManager.getInstance().getDaoSession().getGameDao().load(8011L);
        assertTrue(played != null && played.time > 0);

        // The controller is kept so finally can tear the host down even after a failed assertion.
        ActivityController<GameServerActivity> host = Robolectric.buildActivity(GameServerActivity.class, next).setup();
        try {
            WebView web = host.get().findViewById(R.id.webView);
            String page = shadowOf(web).getLastLoadedUrl();
            assertEquals("http://127.0.0.1:20324/8011_v1/index.html", page);
            // A real HTTP request from the test thread, so the host's server must already be
            // answering; the page must call the android bridge.
            HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("android.isOwn()"));
            }
        } finally {
            host.pause().stop().destroy();
        }
    }

    @Test
    public void cocosGameOpensInTheEngineFromItsUnpackedFolder() throws Exception {
        Intent launch = fromGameTab("恐龙拼图");
        assertEquals(PortraitCocosLoadingActivity.class.getName(), launch.getComponent().getClassName());
        Intent next = load(launch);
        assertEquals(CocosGameActivity.class.getName(), next.getComponent().getClassName());
        // The engine receives the unpacked folder, which must hold main.js.
        assertTrue(new File(next.getStringExtra("game_dir"), "main.js").isFile());
        assertTrue(Robolectric.buildActivity(CocosGameActivity.class, next).setup().get().getWindow().getDecorView().isShown());
    }

    @Test
    public void zipTheServerDoesNotHoldOffersARetry() {
        // A hand-made bean whose id 8099 names a zip the content server does not hold.
        CommonBean game = new CommonBean();
        game.id = 8099;
        game.name = "没有的游戏";
        game.type = 1;
        game.version = 1;
        game.url = "https://bb.tinytunes.example/cdn/game/8099_v1.zip";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CocosLoadingActivity.class).putExtras(game.toBundle());
        CocosLoadingActivity loading = Robolectric.buildActivity(CocosLoadingActivity.class, intent).setup().get();
        View message = null;
        // Same stepping as load, but it stops when the latest dialog shows the retry text.
        for (int i = 0; i < 200 && message == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (ShadowDialog.getLatestDialog() != null) {
                message = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "游戏资源下载失败，是否重试");
            }
        }
        assertNotNull("no retry offered", message);
        // A failed download starts no game.
        assertTrue(shadowOf(loading).getNextStartedActivity() == null);
    }
}
