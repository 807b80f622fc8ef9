/*
 * Starts ContainerActivity through its audio-book-list starter for an album with id and rid 601,
 * then waits for two item titles to appear in the page's views.
 */
package com.melnodex.child.story.ui.frg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** An audio album's items, opened the way the history and search pages open it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AudioBookListFrgTest {

    @Test
    public void bookListShowsTheAlbumsItems() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonBean album = new CommonBean();
        album.id = 601;
        album.rid = 601;
        album.name = "睡前故事";
        ContainerActivity.startAudioBookList(from, album, 0);
        // The started intent is captured from the source activity and used to build the container,
        // as a real start would deliver it.
        Intent intent = shadowOf(from).getNextStartedActivity();

        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        // Titles are searched under the decor view, so whichever fragment the container shows is
        // covered.
        SearchResultFrgNTest.waitFor(root, "月亮船");
        SearchResultFrgNTest.waitFor(root, "小熊找朋友");
    }
}
