/*
 * Checks that DuoConfig.init applies the JSON saved in Prefs under DUO_CONFIG_JSON before any
 * looper work, and that a server answer then overwrites the config objects and the saved JSON. The
 * test resets the four static config holders and seeds Prefs. It reads the seeded values right
 * after init, then polls until timelimit leaves 45, and finally checks the server's values both in
 * memory and in Prefs.
 */
package com.melnodex.child.story.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnodex.base.utils.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

/** Remote config: the saved copy applies at once, then the content server's answer replaces and is saved. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DuoConfigTest {

    @Test
    public void savedConfigAppliesFirstThenTheServersIsStored() throws Exception {
        // New holder objects mean the assertions see only what init sets, not values left over
        // from earlier tests.
        DuoConfig.TIME_LIMIT_CONF = new TimeLimitConf();
        DuoConfig.SERVER_CONF = new ServerConfig();
        DuoConfig.BOT_CONF = new BotConfig();
        DuoConfig.AD_CONF = new ADConf();
        Prefs.putString("DUO_CONFIG_JSON", "{\"timelimit\":{\"timelimit\":45},\"ad\":{\"enable\":true}}");

        DuoConfig.init();
        // These are read with no looper idle in between, so the saved copy is applied inside the
        // init call itself.
        assertEquals(45, DuoConfig.TIME_LIMIT_CONF.timelimit);
        assertTrue(DuoConfig.AD_CONF.enable);

        // The main looper is paused, so the server's answer is applied only while it is idled
        // here. The loop ends once timelimit moves off 45, or after 100 rounds of 50 ms.
        for (int i = 0; i < 100 && DuoConfig.TIME_LIMIT_CONF.timelimit == 45; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(30, DuoConfig.TIME_LIMIT_CONF.timelimit);
        assertEquals("bb.tinytunes.example", DuoConfig.SERVER_CONF.domain);
        assertEquals(1500, DuoConfig.BOT_CONF.getMaxLength());
        // The saved copy had enable set to true; the server's false replaces it.
        assertFalse(DuoConfig.AD_CONF.enable);
        assertEquals(3, DuoConfig.AD_CONF.banner.skipad);
        // Prefs now holds the server's JSON, with 30 in place of the seeded 45.
        JSONObject saved = new JSONObject(Prefs.getString("DUO_CONFIG_JSON"));
        assertEquals(30, saved.getJSONObject("timelimit").getInt("timelimit"));
    }
}
