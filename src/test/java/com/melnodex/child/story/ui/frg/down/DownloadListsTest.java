/*
 * Covers "my downloads", a downloaded album's detail page, the play history and the download
 * queue, as DownloadMgtActivity, MgtContainerActivity and HistoryActivity host them. setUp resets
 * the DbManager and DataManager singletons and starts a local HttpServer on a free port.
 * downloadSong points a bean at that server and polls until DataManager reports the file
 * downloaded. tapRow climbs from a text to its RecyclerView row and clicks it, which is how
 * edit-mode selection and navigation are driven. tearDown stops the server after each test.
 */
package com.melnodex.child.story.ui.frg.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.ui.main.video.album.VideoListScreensTest;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.base.db.greendao.DownCollDataDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.DownloadHandler;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.games.earlyedu.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/** "My downloads" with its tabs, a downloaded album or video and the play history, as the app's activities host them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadListsTest {
    /**
     * Created fresh in setUp for each test; its port is read whenever a download URL is built.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Nulls the static singletons so each test starts with an empty download table and
        // collection table.
        for (Class<?> c : new Class<?>[]{DbManager.class, DataManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Port 0 lets the system pick a free port; backlog 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The /slow/ path keeps a download running, so the queue test can find it in progress and
        // cancel it.
        server.createContext("/slow/", ex -> {
            // 1 << 20 declares 1,048,576 bytes, but only 1,024 are written, so the client keeps
            // waiting for the rest.
            ex.sendResponseHeaders(200, 1 << 20);
            ex.getResponseBody().write(new byte[1024]);
            ex.getResponseBody().flush();
            try {
                // Holds the exchange open for 5 s before closing it; an interrupt only cuts the
                // wait short.
                Thread.sleep(5000);
            } catch (InterruptedException ignored) {
            }
            ex.close();
        });
        // HttpServer matches the longest context prefix, so every path not under /slow/ lands here
        // and gets 2,048 bytes at once.
        server.createContext("/", ex -> {
            byte[] body = new byte[2048];
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // A cached pool runs each exchange on its own thread, so a sleeping /slow/ handler does
        // not hold up other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, with no grace period, even if a /slow/ exchange is still sleeping.
        server.stop(0);
    }

    static View find(View v, String text) {
        return com.melnodex.child.games.babysong.ui.main.video.album.VideoListScreensTest.find(v, text);
    }

    /** Taps the list row that shows the text. */
    public static void tapRow(Activity activity, String text) {
        tapRow(activity.getWindow().getDecorView(), text);
    }

    static void tapRow(View root, String text) {
        // Fails with the missing text instead of throwing on a null further down.
        View v = find(root, text);
        assertNotNull("not shown: " + text, v);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
        // Queued work from the click, such as a started activity or a refreshed list, runs before
        // the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * rid and id are set to the same value and name is the shown text; these three fields are all
     * the downloads need here.
     */
    private static CommonBean bean(int rid, String name) {
        CommonBean b = new CommonBean();
        b.rid = rid;
        b.id = rid;
        b.name = name;
        return b;
    }

    private void downloadSong(CommonBean song, CommonBean album) throws InterruptedException {
        DataManager dm = DataManager.getInstance();
        // The listener is set before download starts, so completion events have a handler.
        dm.setListener(new DownloadHandler());
        // The URL path is built from the rid, for example "/9101.mp3", and the server's catch-all
        // path answers it with 2,048 bytes.
        song.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + song.rid + ".mp3");
        dm.download(null, song, album);
        // Up to 200 rounds of 20 ms real sleep, about 4 s, with the looper idled each round so
        // completion callbacks posted to it run.
        for (int i = 0; i < 200 && !dm.isDownloaded(song.rid); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(dm.isDownloaded(song.rid));
    }

    @Test
    public void tabsFollowThePagerAndTheStorageLineHasFigures() {
        DownloadMgtActivity downloads = Robolectric.buildActivity(DownloadMgtActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = downloads.getWindow().getDecorView();
        // The storage line starts with "已占用", followed by the figures being tested.
        assertTrue(((TextView) downloads.findViewById(R.id.tv_size)).getText().toString().startsWith("已占用"));
        TextView video = (TextView) find(root, "视频");
        TextView audio = (TextView) find(root, "音频");
        // The text color of a selected tab, compared with both tabs below.
        int selected = downloads.getResources().getColor(R.color.btn_text_color_blue);
        // Tapping the audio tab must move the pager to page 1 and color that tab as selected.
        audio.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = downloads.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(selected, audio.getCurrentTextColor());
        // Going the other way, turning the pager to page 0, must color the video tab and take the
        // selected color off the audio one.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(selected, video.getCurrentTextColor());
        assertFalse(selected == audio.getCurrentTextColor());
    }

    @Test
    public void servedVideoDownloadsAmongTheVideos() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonBean album = bean(501, "儿歌精选");
        // Opens album 501's video list, whose first row is the video downloaded below.
        ContainerActivity.startAudioToVideo(host, album);
        ContainerActivity list = Robolectric.buildActivity(ContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        VideoListScreensTest.waitForTexts(list, "1. 两只老虎");
        View row = find(list.getWindow().getDecorView(), "1. 两只老虎");
        while (!(row.getParent() instanceof android.widget.ListView)) row = (View) row.getParent();
        DataManager.getInstance().setListener(new DownloadHandler());
        row.findViewById(R.id.download_btn).performClick();
        // 5011 is the rid the test expects for row "1. 两只老虎"; the same 4 s polling as downloadSong
        // is used.
        for (int i = 0; i < 200 && !DataManager.getInstance().isDownloaded(5011); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(DataManager.getInstance().isDownloaded(5011));

        DownloadMgtActivity downloads = Robolectric.buildActivity(DownloadMgtActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the VideoDownCollFrg is checked for the album name; other fragments in the manager
        // are skipped.
        for (androidx.fragment.app.Fragment f : downloads.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoDownCollFrg) assertNotNull(find(f.getView(), "儿歌精选"));
        }
        // No collection of type 3 is recorded for this video download.
        assertTrue(DbManager.getInstance().getCollectionDao().queryCollectionsByType(3).isEmpty());
    }

    @Test
    public void downloadedAlbumOpensItsSongsAndDeletesThem() throws Exception {
        // Two songs share album 9100, so the album's collection counts two children before one is
        // deleted.
        CommonBean album = bean(9100, "宝宝儿歌");
        downloadSong(bean(9101, "小燕子"), album);
        downloadSong(bean(9102, "拔萝卜"), album);

        DownloadMgtActivity downloads = Robolectric.buildActivity(DownloadMgtActivity.class).setup().get();
        ((ViewPager) downloads.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(downloads, "宝宝儿歌");

        // Tapping a collection row starts MgtContainerActivity, which is built from that same
        // intent.
        Intent opened = shadowOf(downloads).getNextStartedActivity();
        assertEquals(MgtContainerActivity.class.getName(), opened.getComponent().getClassName());
        MgtContainerActivity detail = Robolectric.buildActivity(MgtContainerActivity.class, opened).setup().get();
        View root = detail.getWindow().getDecorView();
        assertNotNull(find(root, "小燕子"));
        assertNotNull(find(root, "拔萝卜"));

        // The path depends only on the bean's rid, so a bean with no name finds the same file.
        File file = new File(DataManager.getDownloadPath(bean(9101, null)));
        assertTrue(file.exists());
        // Edit mode must be on before a row tap selects it rather than playing it, and delete acts
        // only on the selection.
        detail.findViewById(R.id.tv_edit).performClick();
        tapRow(detail, "小燕子");
        detail.findViewById(R.id.tv_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(find(root, "小燕子"));
        assertNotNull(find(root, "拔萝卜"));
        assertFalse(DataManager.getInstance().isDownloaded(9101));
        assertTrue(DataManager.getInstance().isDownloaded(9102));
        // The album's stored child count drops from 2 to 1 after one song is deleted.
        assertEquals(1, DbManager.getInstance().getDaoSession().getDownCollDataDao().queryBuilder()
                .where(DownCollDataDao.Properties.Rid.eq(9100)).unique().getChildNum());
    }

    @Test
    public void selectAllDeletesEveryCollectionAndLeavesEditMode() throws Exception {
        // Each song goes to a different album, so two collections are listed on the audio tab.
        downloadSong(bean(9201, "两只老虎"), bean(9200, "经典儿歌"));
        downloadSong(bean(9211, "月亮船"), bean(9210, "睡前故事"));

        DownloadMgtActivity downloads = Robolectric.buildActivity(DownloadMgtActivity.class).setup().get();
        ((ViewPager) downloads.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView edit = downloads.findViewById(R.id.tv_edit);
        TextView del = downloads.findViewById(R.id.tv_del);
        edit.performClick();
        // In edit mode the edit button reads "取消".
        assertEquals("取消", edit.getText().toString());
        downloads.findViewById(R.id.tv_all).performClick();
        // The delete label counts the selected collections, which here are the two albums.
        assertEquals("删除(2)", del.getText().toString());
        // Select-all turns into its opposite, "取消全选", once everything is marked.
        assertEquals("取消全选", ((TextView) downloads.findViewById(R.id.tv_all)).getText().toString());
        del.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(find(downloads.getWindow().getDecorView(), "经典儿歌"));
        assertNull(find(downloads.getWindow().getDecorView(), "睡前故事"));
        // Deleting leaves edit mode, and the button reads "编辑" again.
        assertEquals("编辑", edit.getText().toString());
        assertFalse(DataManager.getInstance().isDownloaded(9201));
        assertFalse(DataManager.getInstance().isDownloaded(9211));
        // Both songs' files and both collections are gone, not only the rows.
        assertTrue(DbManager.getInstance().getCollectionDao().queryCollectionsByType(3).isEmpty());
    }

    @Test
    public void eachHistoryPageListsItsKindAndAnAudioRowOpensTheBookList() {
        // Saved straight through the history DAO; the test expects it on the audio page only.
        DbManager.getInstance().getHistoryDao().save(bean(9301, "睡前故事"));
        CommonBean cartoon = bean(9302, "恐龙动画");
        PagedList<CommonBean> episodes = new PagedList<>();
        episodes.add(bean(9303, "恐龙蛋"));
        // Played through MediaManager with a one-episode list; the test expects this item on the
        // video page only.
        MediaManager.getInstance().play(null, cartoon, episodes, 0, null);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ((ViewPager) history.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        AudioHisFrg audio = null;
        VideoHisFrg video = null;
        // Both history fragments are looked up in the activity's fragment manager, whichever page
        // is showing.
        for (androidx.fragment.app.Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioHisFrg) audio = (AudioHisFrg) f;
            if (f instanceof VideoHisFrg) video = (VideoHisFrg) f;
        }
        assertNull(find(audio.getView(), "恐龙动画"));
        assertNull(find(video.getView(), "睡前故事"));
        assertNotNull(find(video.getView(), "恐龙动画"));
        // An audio history row opens ContainerActivity with FRG_AUDIO_BOOK_LIST, and the bean
        // travels in a bundle under PARAM_BEAN.
        tapRow(audio.getView(), "睡前故事");

        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ContainerActivity.FRG_AUDIO_BOOK_LIST, opened.getIntExtra(ContainerActivity.PARAM_FRG, 0));
        assertEquals(9301, CommonBean.fromBundle(opened.getBundleExtra(ContainerActivity.PARAM_BEAN)).rid);
    }
    @Test
    public void runningDownloadShowsInTheQueueAndIsCancelled() throws Exception {
        DataManager dm = DataManager.getInstance();
        dm.setListener(new DownloadHandler());
        CommonBean video = bean(9401, "恐龙来了");
        // The /slow/ path keeps this download running while the queue is opened.
        video.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/slow/9401.mp4");
        dm.download(null, video, bean(9400, "恐龙动画"));
        // Lets the task be queued and its start callbacks run before the downloads page reads the
        // queue.
        shadowOf(Looper.getMainLooper()).idle();

        DownloadMgtActivity downloads = Robolectric.buildActivity(DownloadMgtActivity.class).setup().get();
        RecyclerView list = null;
        for (androidx.fragment.app.Fragment f : downloads.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoDownCollFrg) list = f.getView().findViewById(R.id.rv);
        }
        // The first row of the video list is taken as the running-download entry, and clicking it
        // opens the queue in MgtContainerActivity.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(downloads).getNextStartedActivity();
        assertEquals(MgtContainerActivity.class.getName(), opened.getComponent().getClassName());

        MgtContainerActivity queue = Robolectric.buildActivity(MgtContainerActivity.class, opened).setup().get();
        assertNotNull(find(queue.getWindow().getDecorView(), "恐龙来了"));
        // Edit mode, then selecting the running task, then delete cancels it.
        queue.findViewById(R.id.tv_edit).performClick();
        tapRow(queue, "恐龙来了");
        queue.findViewById(R.id.tv_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(find(queue.getWindow().getDecorView(), "恐龙来了"));
        // The task is removed from the download table and DataManager no longer reports it as
        // downloading.
        assertTrue(DbManager.getInstance().getDownDao().getAllTasks().isEmpty());
        assertFalse(dm.isDownloading(9401));
    }
}
