/*
 * Tests the game album screen in two ways. Reached from the game tab's header grid, it shows the
 * album's title, lists only that album's games and starts a loader for the one tapped. Started
 * with no album extra, it finishes at once. childOf lifts a label to the direct child of its
 * nearest ancestor of a given type, and is used for both GridView cells and RecyclerView rows.
 */
package com.melnodex.child.games.babysong.ui.main.game.collection;

import static com.melnodex.child.games.babysong.ui.main.game.GameListFragmentTest.find;
import static com.melnodex.child.games.babysong.ui.main.game.GameListFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.model.GameAlbum;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.ui.activity.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.PortraitCocosLoadingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** A game album opened from the game tab's header: its own games under its name, each one launchable. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameCollectionActivityTest {

    /**
     * The privacy consent flag is set before each test builds any activity.
     */
    @Before
    public void consented() {
        PreferencesUtils.setAdmitPrivacyPolicy();
    }

    /**
     * The same parent climb as row in the game list test, but for any container type. The type
     * must be an ancestor, or the walk runs past the top and throws.
     */
    private static View childOf(View v, Class<?> parentType) {
        while (!parentType.isInstance(v.getParent())) v = (View) v.getParent();
        return v;
    }

    @Test
    public void albumFromTheGameTabShowsItsGamesAndLaunchesOne() {
        Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", "2");
        MainActivity tab = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        View albumCell = childOf(waitFor(tab.getWindow().getDecorView(), "数学乐园"), GridView.class);
        GridView header = (GridView) albumCell.getParent();
        // performItemClick goes through the grid's item listener. The child index passes as the
        // position, which equals the adapter position only while the grid's first visible item is
        // item 0.
        header.performItemClick(albumCell, header.indexOfChild(albumCell), 0);
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(GameCollectionActivity.class.getName(), open.getComponent().getClassName());
        // The album travels as a Serializable extra named gameAlbum, and its id is 801.
        assertEquals(801, ((GameAlbum) open.getSerializableExtra("gameAlbum")).id);

        // The captured intent is passed in, so the collection screen receives exactly what the tab
        // sent.
        GameCollectionActivity a = Robolectric.buildActivity(GameCollectionActivity.class, open).setup().get();
        assertEquals("数学乐园", a.getTitle().toString());
        View game = childOf(waitFor(a.getWindow().getDecorView(), "数苹果"), RecyclerView.class);
        // find does not wait, so this check relies on the earlier wait having shown the album's
        // list. The other album's game must be absent.
        assertNull("only the album's games", find(a.getWindow().getDecorView(), "恐龙拼图"));

        game.performClick();
        Intent launch = shadowOf(a).getNextStartedActivity();
        assertNotNull(launch);
        String target = launch.getComponent().getClassName();
        assertTrue(target, target.equals(CocosLoadingActivity.class.getName())
                || target.equals(PortraitCocosLoadingActivity.class.getName()));
        // pathid ends with the album id, which ties the launch to the album it came from.
        assertTrue(launch.getStringExtra("pathid"), launch.getStringExtra("pathid").endsWith(",801"));
    }

    @Test
    public void withoutAnAlbumTheScreenCloses() {
        // Built with no extras at all: setup still runs the lifecycle, and the screen ends itself.
        assertTrue(Robolectric.buildActivity(GameCollectionActivity.class).setup().get().isFinishing());
    }
}
