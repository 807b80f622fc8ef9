package com.melnodex.child.story.lyric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A lyric: its tags and its lines sorted by start time (ms). */
public class Lyrics {

    public static class Line implements Comparable<Line> {
        public final long time;
        public final String text;

        public Line(long time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(Line o) {
            return Long.compare(time, o.time);
        }
    }

    public String title;
    public String artist;
    public String album;
    /** Offset in ms added to every time (the [offset:] tag). */
    public long offset;
    private final List<Line> lines = new ArrayList<>();

    public void addLine(long time, String text) {
        lines.add(new Line(time, text));
    }

    void sort() {
        Collections.sort(lines);
    }

    public List<Line> getLines() {
        return lines;
    }

    public int size() {
        return lines.size();
    }

    /** Index of the line shown at position ms, -1 before the first line. */
    public int getIndex(long position) {
        int index = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).time + offset <= position) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    /** Text of the line shown at position ms, "" before the first line. */
    public String getText(long position) {
        int i = getIndex(position);
        return i < 0 ? "" : lines.get(i).text;
    }
}
