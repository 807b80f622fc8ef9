/*
 * Drives DataManager's download, favourites and history paths against a local JDK HttpServer that
 * serves a 50,000-byte body at /song.mp3. setUp clears the DbManager and DataManager singletons,
 * fills the body with a byte pattern and starts the server on a free port. The download test
 * registers this object on the default EventBus and waits for DownloadFinishEvent. It then
 * compares the written file, the download row state and the downloaded list. The other two tests
 * round-trip favourites and history through the database.
 */
package com.melnodex.child.story.data.mgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.ui.activity.DownloadHandler;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    /**
     * These are the bytes the server sends; the downloaded file must match them exactly.
     */
    private final byte[] body = new byte[50000];
    private HttpServer server;
    /**
     * This is set by onFinish when the event arrives, and the download test polls it for a
     * non-null value.
     */
    private DownloadEvents.DownloadFinishEvent finished;

    @Before
    public void setUp() throws Exception {
        // Both singletons are reset, so each test gets new DataManager and DbManager instances.
        for (Class<?> c : new Class<?>[]{DbManager.class, DataManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        for (int i = 0; i < body.length; i++) {
            // i * 31 cast to byte gives a repeating pattern: 0, 31, 62, 93, 124, then 155 wraps to
            // -101. A truncated or shifted file therefore fails assertArrayEquals.
            body[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, which is read back later through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFinish(DownloadEvents.DownloadFinishEvent event) {
        // With no thread mode given, EventBus calls this on the posting thread.
        finished = event;
    }

    private static CommonBean bean(int rid, String name) {
        CommonBean b = new CommonBean();
        b.rid = rid;
        b.id = rid;
        b.name = name;
        return b;
    }

    @Test
    public void downloadWritesFileRowAndFinishEvent() throws Exception {
        EventBus.getDefault().register(this);
        DataManager dm = DataManager.getInstance();
        dm.setListener(new DownloadHandler());
        CommonBean item = bean(4242, "song");
        item.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3");

        dm.download(null, item, bean(77, "album"));
        // The loop polls for up to 10 s. Idling the main looper runs anything posted to it, and
        // the sleep gives the download thread time to work.
        long end = System.currentTimeMillis() + 10000;
        while (finished == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertNotNull(finished);
        assertEquals(4242, finished.getBean().rid);
        File file = new File(DataManager.getDownloadPath(item));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // A finished download reads back as state 1. The dialog test shows -1 for an rid that has
        // no row.
        assertEquals(1, DbManager.getInstance().getDownDao().getDownState(4242));
        assertTrue(dm.isDownloaded(4242));
        // The first downloaded entry's localPath equals the path getDownloadPath computes for the
        // item.
        assertEquals(file.getPath(), dm.getDownloadedList().get(0).localPath);
    }

    @Test
    public void favouritesRoundTrip() {
        DataManager dm = DataManager.getInstance();
        dm.collect(null, bean(501, "小星星"));

        // The lookup bean carries only rid and id 501 with a null name, so the match does not
        // depend on the name.
        assertTrue(dm.isCollected(bean(501, null)));
        PagedList<CommonBean> favs = dm.getFavList();
        assertEquals(1, favs.size());
        assertEquals("小星星", favs.get(0).name);

        // The same id-only bean removes the favourite, which leaves the list empty.
        dm.uncollect(bean(501, null));
        assertFalse(dm.isCollected(bean(501, null)));
        assertTrue(dm.getFavList().isEmpty());
    }

    @Test
    public void historyRoundTrip() {
        DataManager dm = DataManager.getInstance();
        DbManager.getInstance().getHistoryDao().save(bean(601, "两只老虎"));

        PagedList<CommonBean> history = dm.getHistoryList();
        assertEquals(1, history.size());
        assertEquals("两只老虎", history.get(0).name);

        // Passing the whole list with true empties the history that getHistoryList reads.
        DbManager.getInstance().getHistoryDao().delete(history, true);
        assertTrue(dm.getHistoryList().isEmpty());
    }
}
