/*
 * Opens "download more" for album 501 through ContainerActivity.startDownMore and waits until its
 * rows have loaded. It then taps select-all and confirm and reads the outcome from DbManager: a
 * download task for each item and a collection record for the album. Before each test the static
 * instance fields of DbManager and DataManager are nulled through reflection. The next getInstance
 * call therefore builds fresh singletons, and no tasks or collections from another test remain.
 */
package com.melnodex.child.story.ui.frg.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.frg.SearchResultFrgNTest;
import com.melnodex.games.earlyedu.R;

import entities.CollectionSources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** "Download more" of one album, opened from a downloaded collection's header. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownMoreFrgTest {

    @Before
    public void freshData() throws Exception {
        // Both singletons are reset, because DataManager's download records and DbManager's tables
        // are checked together below.
        for (Class<?> c : new Class<?>[]{DbManager.class, DataManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void downloadAllQueuesEveryItemOfTheAlbum() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerActivity.startDownMore(from, 501);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        // Two rows are awaited so the list is filled past its first item before select-all is
        // tapped.
        SearchResultFrgNTest.waitFor(root, "两只老虎");
        SearchResultFrgNTest.waitFor(root, "数字歌");

        // tv_all marks every row and tv_confirm queues the marked rows; confirm without select-all
        // first would have nothing to queue.
        page.findViewById(R.id.tv_all).performClick();
        page.findViewById(R.id.tv_confirm).performClick();
        // Lets the queued database writes and callbacks posted to the main looper run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        // A state of 0 or more counts as queued; each of the album's three items, 5011 to 5013,
        // must have one.
        for (int rid : new int[]{5011, 5012, 5013}) {
            assertTrue("queued " + rid, DbManager.getInstance().getDownDao().getDownState(rid) >= 0);
        }
        // The album's record is looked for under collection types 2 and 3 together, then matched
        // on rid 501. If neither list holds it, album stays null and the next line throws.
        List<CollectionSources> colls = new ArrayList<>(DbManager.getInstance().getCollectionDao().queryCollectionsByType(2));
        colls.addAll(DbManager.getInstance().getCollectionDao().queryCollectionsByType(3));
        CollectionSources album = null;
        for (CollectionSources c : colls) {
            if (c.getRid() == 501) album = c;
        }
        assertEquals("儿歌精选", album.getName());
        // The child count equals the three items that were queued.
        assertEquals(3, album.getChildNum());
    }
}
