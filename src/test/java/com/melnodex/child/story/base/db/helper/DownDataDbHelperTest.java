/*
 * Checks that the row objects built from the download table, from collection sources and from
 * history beans carry the type, item type, state and display fields that the lists read. The test
 * saves two beans through the download helper, then marks one as current through
 * DownloadTaskManager's static current key and reads it back. It then converts one collection bean
 * and two history beans. tearDown clears the static key and the DbManager singleton so that the
 * next test starts over.
 */
package com.melnodex.child.story.base.db.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;

import entities.CollectionSources;
import entities.HisData;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list rows built from the tables carry the type and state the download and history lists read. */
@RunWith(RobolectricTestRunner.class)
public class DownDataDbHelperTest {

    @After
    public void tearDown() throws Exception {
        // The current key is static; if "12" were left here, getCurrent in a later test could
        // resolve to a row.
        DownloadTaskManager.setCurrentKey(null);
        // DbManager holds its singleton in a private static field named "instance". Setting it to
        // null makes the next getInstance call build a new one instead of reusing this test's
        // instance.
        Field f = DbManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static CommonBean bean(int rid, String name) {
        CommonBean b = new CommonBean();
        b.rid = rid;
        b.id = rid;
        b.name = name;
        // mKey is the rid as a string, so setCurrentKey("12") below selects bean 12.
        b.mKey = String.valueOf(rid);
        return b;
    }

    @Test
    public void rowsCarryTypeAndState() {
        DownDataDbHelper downs = DbManager.getInstance().getDownDao();
        // Nothing has been saved yet and no current key is set, so there is no running row.
        assertNull(downs.getCurrent());
        downs.save(bean(11, "a"));
        downs.save(bean(12, "b"));
        // The key is set after both saves, and getCurrent resolves it to rid 12 rather than to 11,
        // which was saved first.
        DownloadTaskManager.setCurrentKey("12");

        DownloadTaskManager running = downs.getCurrent();
        assertEquals(12, running.getBean().rid);
        assertEquals(DownloadTaskManager.ITEM_RUNNING, running.getItemType());
        // A running download row reports type 1, while the collection row below reports the 3
        // passed to from.
        assertEquals(1, running.getType());
        assertEquals(DownloadTaskManager.STATE_DOWNLOADING, running.getState());

        // The second argument to from (3) comes back from getType. The collection row reads as
        // STATE_DONE and shows the bean's name.
        PagedList<DownloadTaskManager> colls = CollectionSources.toPagedList(
                Collections.singletonList(CollectionSources.from(bean(30, "album"), 3)));
        assertEquals(3, colls.get(0).getType());
        assertEquals(DownloadTaskManager.STATE_DONE, colls.get(0).getState());
        assertEquals("album", colls.get(0).getDisplayName());

        CommonBean video = bean(40, "video");
        // A reqType of 16 maps to hisType 1; a bean left at the default reqType maps to hisType 2.
        video.reqType = 16;
        assertEquals(1, HisData.toTaskList(Collections.singletonList(video), null).get(0).hisType);
        assertEquals(2, HisData.toTaskList(Collections.singletonList(bean(41, "song")), null).get(0).hisType);
    }
}
