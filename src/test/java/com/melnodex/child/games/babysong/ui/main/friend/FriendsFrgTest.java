/*
 * Checks how the friends grid in the main activity is ordered. Posting a BotChangedEvent stores
 * the bot under a preferences key, and the grid on pager page 0 must then list that bot at adapter
 * position zero. The position helper climbs from a label to its RecyclerView item to read its
 * index. A second event, posted while the grid is already showing, checks that the grid reorders
 * in place.
 */
package com.melnodex.child.games.babysong.ui.main.friend;

import static com.melnodex.child.games.babysong.ui.main.game.GameListFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.base.utils.Prefs;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.messagemgr.events.BotChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import cn.wildfirechat.melnodex.Bot;

/** The bot last chatted with comes first in the friends grid, also when the chat began on another tab. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FriendsFrgTest {

    /**
     * Returns the adapter index of the item holding the label. getChildAdapterPosition gives
     * NO_POSITION (-1) when that view is not bound to an item.
     */
    private static int position(TextView cell) {
        View v = cell;
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
    }

    @Test
    public void botChattedFromAnotherTabComesFirst() {
        PreferencesUtils.setAdmitPrivacyPolicy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the recommended tab's label makes sure the main pages are built before the
        // event is posted, so the event arrives while another tab is current.
        waitFor(main.getWindow().getDecorView(), "推荐");
        Bot math = new Bot();
        math.setId(903);
        math.setName("数学老师");
        // The event is posted with no chat screen open, and the idle delivers it on the main
        // thread.
        EventBus.getDefault().post(new BotChangedEvent(math));
        shadowOf(Looper.getMainLooper()).idle();
        // The stored value only has to contain the id, so the entry may hold more fields than 903.
        assertTrue(Prefs.getString("last_chat_robot_key").contains("903"));

        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0);
        View root = main.getWindow().getDecorView();
        // The posted bot is at position 0, and the bot that was listed first moves down to
        // position 1.
        assertEquals(0, position(waitFor(root, "数学老师")));
        assertEquals(1, position(waitFor(root, "恐龙朵朵")));

        Bot bunny = new Bot();
        bunny.setId(902);
        bunny.setName("兔子乐乐");
        EventBus.getDefault().post(new BotChangedEvent(bunny));
        // idleFor advances the looper by 300 ms, so a delayed list update also runs before the new
        // bot is checked at the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, position(waitFor(root, "兔子乐乐")));
    }
}
