/*
 * Robolectric tests of the game tab, which the main activity opens when given the page extra "2",
 * along with view-search helpers that the other screen tests import. find walks the view tree
 * depth-first for a shown TextView with exactly the given text; waitFor retries it while pumping
 * the main looper and sleeping in real time; row and position lift a label to its RecyclerView
 * item and that item's adapter index. One test taps a game, writes the record its loader would
 * write and posts the play event, then expects the row to move up and show its history mark. The
 * other feeds download events and checks the row's progress and download icons.
 */
package com.melnodex.child.games.babysong.ui.main.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameDownload;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.events.DownloadEvents2;
import com.melnodex.child.story.messagemgr.events.GameEvents;
import com.melnodex.child.story.ui.activity.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.PortraitCocosLoadingActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

/** A game tapped in the game tab is launched; once played it moves to the top with the history mark. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameListFragmentTest {

    /**
     * Depth-first, and the first match in child order wins. isShown requires the view and all of
     * its ancestors to be visible, so text on hidden pages or in GONE rows is skipped. Null means
     * nothing shown matched.
     */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper, with real time for the network threads, until the text shows. */
    public static TextView waitFor(View root, String text) {
        // At most 200 rounds. Each round sleeps 50 ms of real time and advances the paused looper
        // by 100 ms, so the method gives up after about ten seconds of real time and twenty
        // seconds of looper time.
        for (int i = 0; i < 200; i++) {
            TextView t = find(root, text);
            if (t != null) return t;
            try {
                // The real sleep lets network threads, which the paused looper does not drive,
                // post their results. An interrupt is restored rather than swallowed, so callers
                // can still see it.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("not shown: " + text);
    }

    /**
     * Climbs parents until the next one is a RecyclerView. The label must sit inside a list, or
     * the walk runs past the decor view and throws.
     */
    private static View row(TextView t) {
        View v = t;
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Taps the named game of the list on screen: the intent that opens its loader. */
    public static Intent tapGame(Activity a, String name) {
        row(waitFor(a.getWindow().getDecorView(), name)).performClick();
        // getNextStartedActivity consumes the recorded intent and returns null if the click
        // started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static int position(View root, String name) {
        View r = row(waitFor(root, name));
        // This is the index in the adapter, not the child index on screen.
        return ((RecyclerView) r.getParent()).getChildAdapterPosition(r);
    }

    @Test
    public void launchedGameIsRecordedAndMovesToTheTop() {
        PreferencesUtils.setAdmitPrivacyPolicy();
        // The page extra "2" opens the main activity on the game tab.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        View root = main.getWindow().getDecorView();
        int apples = position(root, "数苹果");
        int puzzle = position(root, "恐龙拼图");
        // The game lower in the list is the one tapped, and the smaller index is where it must end
        // up. For example, apples at 3 and puzzle at 1 give later = apples and first = 1, so after
        // playing, apples must sit where puzzle was.
        String later = apples > puzzle ? "数苹果" : "恐龙拼图";
        int first = Math.min(apples, puzzle);

        View laterRow = row(waitFor(root, later));
        // The game has not been played yet, so its row shows no history mark.
        assertEquals(View.GONE, laterRow.findViewById(R.id.ic_his).getVisibility());
        laterRow.performClick();
        Intent launch = shadowOf(main).getNextStartedActivity();
        String target = launch.getComponent().getClassName();
        // The loader class differs from game to game, so either of the two loaders is accepted.
        assertTrue(target, target.equals(CocosLoadingActivity.class.getName())
                || target.equals(PortraitCocosLoadingActivity.class.getName()));
        // The extras decode back into the bean that the list sent, with its origin set to "list".
        CommonBean bean = CommonBean.fromBundle(launch.getExtras());
        assertEquals(later, bean.name);
        assertEquals("list", bean.from);

        // what the loader records once the game starts
        Game played = Game.fromCommonBean(bean);
        // Stamped with the current time so that this record is the most recent play.
        played.time = System.currentTimeMillis();
        // insertOrReplace overwrites any row with the same key, so the game ends up with one
        // record.
        DbManager.getInstance().getDaoSession().getGameDao().insertOrReplace(played);
        EventBus.getDefault().post(new GameEvents.PlayGameEvent(played));
        // Gives the list 300 ms of looper time to apply the play event and move the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(first, position(root, later));
        // The row is looked up again, because after the move a different view may be bound to this
        // game.
        assertEquals(View.VISIBLE, row(waitFor(root, later)).findViewById(R.id.ic_his).getVisibility());
    }

    @Test
    public void downloadProgressThenFinishShowOnTheGamesRow() {
        PreferencesUtils.setAdmitPrivacyPolicy();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", "2");
        View root = Robolectric.buildActivity(MainActivity.class, i).setup().get().getWindow().getDecorView();
        // The list must be loaded first so that the row for game 8011 exists when progress
        // arrives. That id must match the row labelled with the apples game.
        waitFor(root, "数苹果");
        GameDownload download = new GameDownload();
        download.id = 8011;
        download.progress = 35;
        // Only id and progress are set, and the row renders progress as a percent label, so 35
        // shows as "35%".
        EventBus.getDefault().post(new DownloadEvents2.DownloadUpdateEvent(download));
        View apples = row(waitFor(root, "35%"));
        // While the download runs, the download icon is hidden.
        assertEquals(View.GONE, apples.findViewById(R.id.iv_download).getVisibility());

        EventBus.getDefault().post(new DownloadEvents2.DownloadFinishEvent2(download));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The row is found by name again, because once the download finishes the progress label is
        // hidden and the download icon shows again.
        apples = row(waitFor(root, "数苹果"));
        assertEquals(View.VISIBLE, apples.findViewById(R.id.iv_download).getVisibility());
        assertEquals(View.GONE, apples.findViewById(R.id.tv_progress).getVisibility());
    }
}
