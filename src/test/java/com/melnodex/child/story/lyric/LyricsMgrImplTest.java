/*
 * Makes one song the only chapter in PlayerState at index 0 and asks the LyricsMgrImpl singleton
 * to load its lyrics. It then polls for up to 100 rounds of 50 ms while the state is SEARCHING. It
 * expects SUCCESS, with the text at time 0 read from the loaded lyrics.
 */
package com.melnodex.child.story.lyric;

import static org.junit.Assert.assertEquals;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The lyrics of the song playing load from the content server (over the platform's Apache HTTP client). */
@RunWith(RobolectricTestRunner.class)
public class LyricsMgrImplTest {

    @Test
    public void playingSongsLyricsLoadFromTheServer() throws InterruptedException {
        CommonBean song = new CommonBean();
        song.id = song.rid = 6021;
        // PlayerState's chapter list and index are static, so the song is also current when
        // loadLyric runs.
        PlayerState.mChapterList = new ArrayList<>(List.of(song));
        PlayerState.mIndex = 0;
        LyricsMgrImpl lyrics = LyricsMgrImpl.getInstance();
        lyrics.loadLyric(song);
        // Only SEARCHING keeps the loop going. Any other state ends it at once, and the assertion
        // then shows which state it was.
        for (int i = 0; i < 100 && lyrics.getState() == LyricsDefs.LoadState.SEARCHING; i++) Thread.sleep(50);
        assertEquals(LyricsDefs.LoadState.SUCCESS, lyrics.getState());
        assertEquals("两只老虎 两只老虎", lyrics.getLyrics().getText(0));
    }
}
