/*
 * Opens DownloadDialog on a FragmentActivity with one album and three episodes: two of
 * ResType.Melnodex (one of them VIP) and one of ResType.Youku. Tapping tv_all the first time
 * creates download rows for the Melnodex episodes only. A second tap finds nothing new and shows a
 * different toast. Tapping the VIP row closes the dialog and shows a popup window. The data
 * singletons are cleared before the test and again at its end, after the queued downloads are
 * cancelled.
 */
package com.melnodex.child.story.download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.games.earlyedu.R;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The episode download picker: "all" queues only our own, not yet queued items; a VIP item asks the parent first. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadDialogTest {

    @Before
    public void freshData() throws Exception {
        // UserManager is reset along with the data singletons, so no user state from earlier tests
        // carries over.
        for (Class<?> c : new Class<?>[]{DbManager.class, DataManager.class, UserManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static CommonBean episode(int rid, String name, ResType type, boolean vip) {
        CommonBean b = new CommonBean();
        // Chained assignment gives id and rid the same value.
        b.id = b.rid = rid;
        b.name = b.title = name;
        b.resType = type;
        b.vip = vip;
        b.setUrl("https://bb.tinytunes.example/cdn/media/" + rid + ".wav");
        return b;
    }

    @Test
    public void allQueuesOnlyNewOwnEpisodesAndVipAsksTheParent() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonBean album = episode(501, "儿歌精选", ResType.Melnodex, false);
        PagedList<CommonBean> list = new PagedList<>();
        list.add(episode(5011, "两只老虎", ResType.Melnodex, false));
        list.add(episode(5012, "小星星", ResType.Youku, false));
        list.add(episode(5013, "数字歌", ResType.Melnodex, true));

        DownloadDialog dialog = new DownloadDialog(activity, list, album);
        dialog.show();
        // The looper is paused, so idling lets the dialog finish showing before its views are
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dialog.findViewById(R.id.tv_all).performClick();
        assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
        // Any non-negative state counts as queued, since -1 marks an rid with no row, as 5012
        // shows.
        assertTrue(DbManager.getInstance().getDownDao().getDownState(5011) >= 0);
        assertEquals(-1, DbManager.getInstance().getDownDao().getDownState(5012));
        // 5011 and 5013 already have rows and 5012 is excluded by type, so nothing new is queued.
        dialog.findViewById(R.id.tv_all).performClick();
        // 5013 is ours too but was queued with the first tap
        assertEquals("都已在下载队列", ShadowToast.getTextOfLatestToast());

        RecyclerView rows = dialog.findViewById(R.id.rv);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // looper is idled first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Position 2 is episode 5013, the VIP one.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertFalse(dialog.isShowing());
        // The shadow application keeps the most recently shown PopupWindow, which is the prompt
        // opened by the VIP tap.
        PopupWindow verify = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(verify.isShowing());
        // The queued rows are cancelled and the singletons are reset again, so later tests do not
        // see these downloads.
        DataManager.getInstance().cancelDownloads(list);
        freshData();
    }
}
