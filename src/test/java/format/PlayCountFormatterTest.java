/*
 * Counts from 10000 are shown in 万 and counts in the hundreds of millions in 亿. The decimal is cut
 * rather than rounded, so 12999 gives 1.2万, and a whole value drops ".0". Durations use mm:ss,
 * with an unpadded hour field added from one hour up.
 */
package format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayCountFormatterTest {

    @Test
    public void countsAreShownInWanAndYiWithOneDecimal() {
        assertEquals("9999", PlayCountFormatter.format(9999));
        assertEquals("1万", PlayCountFormatter.format(10000));
        assertEquals("1.2万", PlayCountFormatter.format(12999));
        assertEquals("3.4亿", PlayCountFormatter.format(345000000L));
    }

    @Test
    public void playTimesAreShownAsMinutesAndSeconds() {
        assertEquals("01:05", PlayCountFormatter.formatDuration(65000));
        assertEquals("1:00:01", PlayCountFormatter.formatDuration(3601000));
    }
}
