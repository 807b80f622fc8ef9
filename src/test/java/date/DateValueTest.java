/*
 * Checks DateValue parsing of full, date-only and compact date text, plus comparison and
 * formatting. sub truncates: from 2025-03-01 to 2025-03-04 12:00 is 3.5 days, giving 3. From
 * 2021-05-01 to 2025-06-01 is 1492 days, and 1492 / 365 gives 4.
 */
package date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateValueTest {

    @Test
    public void subCountsWholeUnitsBetweenDates() {
        DateValue end = new DateValue("2025-03-04 12:00:00");
        assertEquals(3, end.sub(new DateValue("2025-03-01"), 86400));
        assertEquals(4, new DateValue("2025-06-01").sub(new DateValue("2021-05-01"), 365 * 24 * 3600));
        assertTrue(end.after(new DateValue("2025-03-04")));
        assertTrue(new DateValue("20250101").before(end));
        assertEquals("2025-03-04", end.toDateString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void textThatIsNoDateIsRefused() {
        new DateValue("soon");
    }
}
