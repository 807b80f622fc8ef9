package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** Inside a game not bought, the page is told the lessons are locked until a purchase is reported. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameServerActivityTest {

    @Before
    public void signedOut() {
        UserManager.getInstance().release();
    }

    @Test
    public void paidGameStaysLockedUntilTheLessonIsBought() {
        Game locked = new Game();
        locked.id = 8012;
        locked.name = "比大小";
        locked.lock = 1;
        DbManager.getInstance().getDaoSession().getGameDao().insertOrReplace(locked);
        CommonBean game = new CommonBean();
        game.id = 8012;
        game.name = "比大小";
        game.type = 1;
        game.version = 2;
        game.payStatus = 1;
        game.price = 600;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameServerActivity.class)
                .putExtra("rid", 8012).putExtra("version", 2).putExtra("PARAM_BEAN", game.toBundle());
        ActivityController<GameServerActivity> controller = Robolectric.buildActivity(GameServerActivity.class, intent).setup();
        GameServerActivity host = controller.get();
        try {
            assertFalse(host.isOwn());
            EventBus.getDefault().post(new MessageEvents3.PayVipEvent());
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse("a VIP payment without a signed-in user unlocks nothing", host.isOwn());

            host.BuyStudy();
            Intent detail = shadowOf(host).getNextStartedActivity();
            assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertTrue(detail.getStringExtra("adUrl").contains("isbuy=0&id=8012&price=600"));

            EventBus.getDefault().post(new MessageEvents3.BuyStudyEvent(null));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(host.isOwn());
            assertEquals(0, DbManager.getInstance().getDaoSession().getGameDao().load(8012L).lock);
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
