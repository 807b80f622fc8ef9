/*
 * Checks that the about screen fills its name, content and statement views, and that the
 * registration line carries one clickable span covering the icp string. Tapping that span must
 * start a view intent for the registry page.
 */
package com.melnodex.child.games.babysong.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsNameWithVersionAndTheIcpLinkOpensTheRegistry() {
        // setup() takes the activity through create, start and resume, so the views are filled
        // before the lookups below.
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("儿歌早教(1.0)", ((TextView) a.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals(a.getString(R.string.about_content), ((TextView) a.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.custom_about)).getText().toString().contains("申明"));

        TextView icp = a.findViewById(R.id.tv_icp);
        Spanned text = (Spanned) icp.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Only one link is expected, so links[0] is the registration span whose covered text is
        // compared next.
        assertEquals(1, links.length);
        assertEquals(a.getString(R.string.icp), text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // onClick is called on the span directly, and the shadow records the started intent
        // instead of launching it.
        links[0].onClick(icp);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://beian.miit.gov.cn/", open.getDataString());
    }
}
