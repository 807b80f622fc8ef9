/*
 * Checks the privacy settings screen's recommendation switch: it starts on, and one click turns it
 * off. That click must store the choice, show a toast and post exactly one setting-changed event
 * with enabled false. The test subscribes itself to the default EventBus only around the click,
 * collecting events in a list. A permission row is then expected to open the system app-details
 * settings for this package.
 */
package com.melnodex.child.games.babysong.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.messagemgr.events.GradeEvents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest {
    /**
     * Filled by onChanged while the test is registered; the size check relies on registration
     * covering only the single click.
     */
    private final List<GradeEvents.PersonalSettingChangedEvent> events = new ArrayList<>();

    /**
     * EventBus finds this method through the annotation once the instance registers, so it must
     * stay public.
     */
    @Subscribe
    public void onChanged(GradeEvents.PersonalSettingChangedEvent e) {
        events.add(e);
    }

    @Test
    public void switchKeepsTheChoiceAndRowsOpenPermissionSettings() {
        PrivacySettingActivity a = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        Switch rec = a.findViewById(R.id.switch_rec);
        assertTrue(rec.isChecked());
        EventBus.getDefault().register(this);
        // The finally block unregisters even if the click throws, so the default bus keeps no
        // reference to this test afterwards.
        try {
            rec.performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertFalse(PreferencesUtils.getSwitchPerRec());
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.size());
        assertFalse(events.get(0).enabled);
        // The font scale is expected to stay at 1.0 after the toggle.
        assertEquals(1.0f, a.getResources().getConfiguration().fontScale, 0f);

        a.findViewById(R.id.cl_storage_microphone).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package URI makes the settings page this app's own details screen.
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
    }
}
