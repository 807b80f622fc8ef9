package date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A point in time read from server date text ("yyyy-MM-dd[ HH:mm[:ss]]", "yyyyMMdd" or epoch seconds/ms). */
public class DateValue {
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd"};

    private final long millis;

    /** Now. */
    public DateValue() {
        millis = System.currentTimeMillis();
    }

    /** @throws IllegalArgumentException when the text is not a date */
    public DateValue(String text) {
        millis = parse(text == null ? "" : text.trim());
    }

    private static long parse(String text) {
        if (text.matches("\\d{9,13}")) {
            long v = Long.parseLong(text);
            return text.length() > 10 ? v : v * 1000;
        }
        for (String p : PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(text, pos);
            if (d != null && pos.getIndex() == text.length()) {
                return d.getTime();
            }
        }
        throw new IllegalArgumentException("not a date: " + text);
    }

    public boolean after(DateValue other) {
        return millis > other.millis;
    }

    public boolean before(DateValue other) {
        return millis < other.millis;
    }

    /** (this - other) in whole units of unitSeconds, truncated toward zero (86400 = days). */
    public long sub(DateValue other, long unitSeconds) {
        return (millis - other.millis) / (unitSeconds * 1000L);
    }

    public String toDateString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(millis);
    }
}
