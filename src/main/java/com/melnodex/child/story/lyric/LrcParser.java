/*
 * Turns LRC lyric text into a Lyrics object: parse splits the text at any line break, passes each
 * trimmed line through cleanLine, and parseLine either adds one timed entry per leading time tag
 * or stores a ti, ar, al or offset tag. Lines that are neither are dropped. Entries are sorted
 * once at the end, and null is returned for null text or when Lyrics.size() is 0.
 */
package com.melnodex.child.story.lyric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** LRC: lines like "[01:02.30][01:40.00]text" plus tags [ti:], [ar:], [al:], [offset:]. */
public class LrcParser implements LyricParser {
    /**
     * A fraction of 1, 2 or 3 digits means tenths, hundredths or thousandths of a second.
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static final Pattern TAG = Pattern.compile("^\\[([a-zA-Z]+):(.*)\\]$");

    @Override
    public Lyrics parse(String text) {
        if (text == null) {
            return null;
        }
        Lyrics lyrics = new Lyrics();
        for (String raw : text.split("\\r?\\n|\\r")) {
            parseLine(lyrics, cleanLine(raw.trim()));
        }
        if (lyrics.size() == 0) {
            return null;
        }
        // Sorting happens after all lines are added, since one line with several times adds
        // entries out of time order.
        lyrics.sort();
        return lyrics;
    }

    /** Hook for formats that mark up the text of a line. */
    protected String cleanLine(String line) {
        return line;
    }

    private void parseLine(Lyrics lyrics, String line) {
        if (line.isEmpty()) {
            return;
        }
        Matcher m = TIME.matcher(line);
        int end = 0;
        java.util.List<Long> times = new java.util.ArrayList<>();
        // m.start() == end keeps only tags that follow each other from the line start;
        // "[00:01][00:05]Hi" gives 1000 and 5000 ms with body "Hi", while "Hi[00:01]" gives none.
        while (m.find() && m.start() == end) {
            long ms = Long.parseLong(m.group(1)) * 60000L + Long.parseLong(m.group(2)) * 1000L;
            String frac = m.group(3);
            if (frac != null) {
                // "[01:02.3]", "[01:02.30]" and "[01:02.300]" all give 60000 + 2000 + 300 = 62300
                // ms.
                ms += frac.length() == 1 ? Long.parseLong(frac) * 100 : frac.length() == 2 ? Long.parseLong(frac) * 10 : Long.parseLong(frac);
            }
            times.add(ms);
            end = m.end();
        }
        if (!times.isEmpty()) {
            // Every time on the line shares this body, which may be empty.
            String body = line.substring(end).trim();
            for (Long t : times) {
                lyrics.addLine(t, body);
            }
            return;
        }
        // A line with no leading time tag is tried as a metadata tag; unknown keys are ignored.
        Matcher tag = TAG.matcher(line);
        if (tag.matches()) {
            String key = tag.group(1).toLowerCase();
            String value = tag.group(2).trim();
            if ("ti".equals(key)) {
                lyrics.title = value;
            } else if ("ar".equals(key)) {
                lyrics.artist = value;
            } else if ("al".equals(key)) {
                lyrics.album = value;
            } else if ("offset".equals(key)) {
                try {
                    // A value that is not a whole number leaves the offset unchanged.
                    lyrics.offset = Long.parseLong(value);
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }
}
