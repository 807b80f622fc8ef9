/*
 * Parses a sample LRC text with tag lines, a line with two timestamps and a CRLF ending, and an
 * LRCX text with a header line and inline word times. It checks times in milliseconds, sorting by
 * time, and lookups by time through getIndex and getText.
 */
package com.melnodex.child.story.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** LRC and LRCX texts parse to lines sorted by time. */
public class LrcParserTest {

    @Test
    public void lrcTextParsesToTimedLines() {
        // [00:05.2] gives 5,200 ms and [00:12.345] gives 12,345 ms. The line with two stamps
        // yields two entries, so three text lines make four. Sorted, they run 1500, 5200, 9000,
        // 12345, so the 9000 line comes before 12345 even though it is written later.
        String text = "[ti:小星星]\n[ar:儿歌]\n[offset:0]\n[00:01.50]一闪一闪亮晶晶\n[00:05.2][00:12.345]满天都是小星星\r\n[00:09.00]挂在天上放光明\n";
        Lyrics lyrics = new LrcParser().parse(text);
        assertEquals("小星星", lyrics.title);
        assertEquals("儿歌", lyrics.artist);
        assertEquals(4, lyrics.size());
        assertEquals(1500, lyrics.getLines().get(0).time);
        assertEquals(5200, lyrics.getLines().get(1).time);
        assertEquals("挂在天上放光明", lyrics.getLines().get(2).text);
        assertEquals(12345, lyrics.getLines().get(3).time);
        // 1000 ms is before the first line at 1500, so getIndex reports -1.
        assertEquals(-1, lyrics.getIndex(1000));
        // 6000 ms falls between 5200 and 9000, so the line that began at 5200 is current.
        assertEquals("满天都是小星星", lyrics.getText(6000));
        assertEquals("挂在天上放光明", lyrics.getText(9000));
    }

    @Test
    public void lrcxDropsHeaderAndWordTimes() {
        // The "lrcx" header line is dropped, and the <mm:ss.xx> word stamps are removed from the
        // text.
        Lyrics lyrics = new LrcxParser().parse("lrcx\n[00:02.00]<00:02.00>两只<00:02.50>老虎\n");
        assertEquals(1, lyrics.size());
        assertEquals("两只老虎", lyrics.getText(2000));
        // A text with no timed lines parses to null, not to an empty Lyrics.
        assertNull(new LrcParser().parse("no timed lines here"));
    }
}
