/*
 * Tests the age and sex picker as MainActivity opens it on a first start. The label begins at the
 * all-ages text, and the popup appears by itself within about two seconds. The two sex boxes must
 * share the row equally, and the age cells must be wide enough for their text. Choosing boy and
 * age position 2, then closing, must save the choice through ChildAgeUtil and the child table,
 * update the label and post one grade-changed event. Reopening from the label shows the stored
 * choice, closing unchanged posts nothing, and the popup singleton is reset by reflection before
 * and after each test.
 */
package com.melnodex.child.games.babysong.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.messagemgr.events.GradeEvents;
import com.melnodex.child.story.ui.util.child.ChildAgeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.time.Duration;

import model.ChildData;

/** The child's age and sex picker as the main screen opens it, and what choosing keeps. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SexGradePopupTest {
    /**
     * Counts grade-changed events while registered. It must be one after the first choice and
     * still one after the unchanged close.
     */
    private int gradeChanged;

    @Subscribe
    public void onGrade(GradeEvents.GradeChangedEvent e) {
        gradeChanged++;
    }

    /**
     * Consent is set first, and the cached popup is cleared so the main screen builds a new one
     * for this test's activity.
     */
    @Before
    public void freshPopup() throws Exception {
        PreferencesUtils.setAdmitPrivacyPolicy();
        Field f = SexGradePopup.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        EventBus.getDefault().register(this);
    }

    @After
    public void off() throws Exception {
        EventBus.getDefault().unregister(this);
        Field f = SexGradePopup.class.getDeclaredField("instance");
        f.setAccessible(true);
        if (f.get(null) != null) ((SexGradePopup) f.get(null)).dismiss();
        f.set(null, null);
    }

    @Test
    public void firstStartAsksThenTheChoiceIsKeptAndAnnounced() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView label = main.findViewById(R.id.tv_grade_age);
        assertEquals("全年龄", label.getText().toString());
        // 2100 ms of looper time covers the delay before the popup shows itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        SexGradePopup popup = SexGradePopup.getInstance(main);
        assertTrue("shown by itself on a first start", popup.isShowing());

        SexGradeView view = (SexGradeView) popup.getContentView();
        View girl = view.findViewById(R.id.ll_girl);
        assertTrue("both sex boxes share the row", girl.getWidth() > 0 && girl.getWidth() == view.findViewById(R.id.ll_boy).getWidth());
        GridView ages = view.findViewById(R.id.gv_age);
        TextView age = ages.getChildAt(0).findViewById(R.id.tv_age);
        // measureText gives the pixel width of the sample label, and the first age cell must be at
        // least that wide.
        assertTrue("the ages can be read", age.getWidth() >= age.getPaint().measureText("0-1岁"));
        view.findViewById(R.id.ll_boy).performClick();
        // Age position 2 is kept as age id 2, and the boy box as sex id 1, as the checks below
        // show.
        ages.performItemClick(null, 2, 0);
        view.findViewById(R.id.iv_close).performClick();
        // Idling runs the posted dismissal and event delivery before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(popup.isShowing());
        assertEquals(2, ChildAgeUtil.getAgeId());
        assertEquals(1, ChildAgeUtil.getSexId());
        assertEquals("男孩 2-3岁", label.getText().toString());
        assertEquals(1, gradeChanged);
        // The current child row must carry the same age and sex as the picker.
        ChildData saved = DbManager.getInstance().getChildDao().getCurrentChild();
        assertNotNull(saved);
        assertEquals(2, saved.getAge());
        assertEquals(1, saved.getSex());

        // reopened from the label: shows what is stored; closing unchanged announces nothing
        label.performClick();
        assertTrue(popup.isShowing());
        assertEquals(2, view.getSelectedAgeId());
        assertEquals(1, view.getSelectedSexId());
        view.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gradeChanged);
    }
}
