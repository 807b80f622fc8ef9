/*
 * Exercises GameServerActivity directly: its lock state through isOwn, its bundle downloads, and
 * NavigateToGame. Each test signs out and records consent first; apples builds a host for game
 * 8011, version 1, from a hand-made bean, and until steps the paused main looper with real sleeps
 * so background download and network threads can finish. Every host is built through an
 * ActivityController and destroyed in finally.
 */
package com.melnodex.child.story.ui.activity;

import static com.melnodex.child.games.babysong.ui.main.game.GameListFragmentTest.tapGame;
import static com.melnodex.child.story.ui.activity.CocosLoadingActivityTest.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameAlbum;
import com.melnodex.child.games.babysong.ui.main.game.collection.GameCollectionActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.games.earlyedu.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The H5 game host: a paid game from a game album stays locked until the lesson is bought; the game's bridge
 * downloads a bundle into its folder (one the server lacks fails) and opens another game by id.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameServerActivityTest {

    @Before
    public void signedOut() {
        // No user is signed in during these tests, which the VIP check below relies on.
        UserManager.getInstance().release();
        PreferencesUtils.setAdmitPrivacyPolicy();
    }

    /** Runs the main looper, with real time for the download and network threads, until done. */
    private static void until(BooleanSupplier done) {
        // Up to 200 rounds, about 10 s real and 20 s of looper time; done is asked once more after
        // the loop so a timeout fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static ActivityController<GameServerActivity> apples() {
        CommonBean game = new CommonBean();
        game.id = 8011;
        game.type = 1;
        game.version = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameServerActivity.class)
                .putExtra("rid", 8011).putExtra("version", 1).putExtra("PARAM_BEAN", game.toBundle());
        return Robolectric.buildActivity(GameServerActivity.class, intent).setup();
    }

    @Test
    public void paidGameStaysLockedUntilTheLessonIsBought() throws Exception {
        GameAlbum maths = new GameAlbum();
        maths.id = 801;
        maths.name = "数学乐园";
        Intent album = new Intent(RuntimeEnvironment.getApplication(), GameCollectionActivity.class).putExtra("gameAlbum", maths);
        // The game is tapped in album 801's list and run through the loader to the host intent.
        Intent intent = load(tapGame(Robolectric.buildActivity(GameCollectionActivity.class, album).setup().get(), "比大小"));
        assertEquals(GameServerActivity.class.getName(), intent.getComponent().getClassName());
        Game locked = DbManager.getInstance().getDaoSession().getGameDao().load(8012L);
        assertEquals("the game played stays paid for the list's history", 1, locked.buytype);
        // The row is locked in the database before the host is built from the loader's intent.
        locked.lock = 1;
        DbManager.getInstance().getDaoSession().getGameDao().update(locked);
        ActivityController<GameServerActivity> controller = Robolectric.buildActivity(GameServerActivity.class, intent).setup();
        GameServerActivity host = controller.get();
        try {
            assertFalse(host.isOwn());
            EventBus.getDefault().post(new MessageEvents3.PayVipEvent());
            shadowOf(Looper.getMainLooper()).idle();
            // A VIP payment with nobody signed in leaves the game locked.
            assertFalse("a VIP payment without a signed-in user unlocks nothing", host.isOwn());

            // Buying opens the course page with the same buy URL GameDetailActivityTest checks.
            host.BuyStudy();
            Intent detail = shadowOf(host).getNextStartedActivity();
            assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertTrue(detail.getStringExtra("adUrl").contains("isbuy=0&id=8012&price=600"));

            // Only the bought lesson unlocks, both in the host and in the stored row.
            EventBus.getDefault().post(new MessageEvents3.BuyStudyEvent(null));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(host.isOwn());
            assertEquals(0, DbManager.getInstance().getDaoSession().getGameDao().load(8012L).lock);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void bundleIsUnpackedIntoItsFolderAndOneTheServerLacksFails() {
        ActivityController<GameServerActivity> controller = apples();
        GameServerActivity host = controller.get();
        WebView web = host.findViewById(R.id.webView);
        try {
            // A success callback naming the bundle is loaded into the WebView once the zip is
            // unpacked.
            host.downloadBundle("https://bb.tinytunes.example/cdn/game/8011_v1/apples.zip", "apples");
            until(() -> shadowOf(web).getLastLoadedUrl().contains("loadBundleSuccessCallback('apples')"));
            assertTrue(host.isBundleDownloaded("apples"));

            // pears.zip is absent on the server, so the fail callback is loaded and the bundle is
            // not recorded as downloaded.
            host.downloadBundle("https://bb.tinytunes.example/cdn/game/8011_v1/pears.zip", "pears");
            until(() -> shadowOf(web).getLastLoadedUrl().contains("loadBundleFailCallback('pears'"));
            assertFalse(host.isBundleDownloaded("pears"));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void navigateToGameOpensTheNamedGameInItsLoader() {
        ActivityController<GameServerActivity> controller = apples();
        GameServerActivity host = controller.get();
        try {
            host.NavigateToGame(8021);
            Intent[] open = new Intent[1];
            // The array keeps the intent once found, since the lambda can only capture effectively
            // final locals, so later checks of done do not pop another.
            until(() -> open[0] != null || (open[0] = shadowOf(host).getNextStartedActivity()) != null);
            assertEquals(PortraitCocosLoadingActivity.class.getName(), open[0].getComponent().getClassName());
            // The bean from the extras carries id 8021 and a zip URL built from id and version 1;
            // the portrait loader opens it.
            CommonBean game = CommonBean.fromBundle(open[0].getExtras());
            assertEquals(8021, game.id);
            assertEquals("https://bb.tinytunes.example/cdn/game/8021_v1.zip", game.url);
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
