package com.melnodex.child.story.lyric;

/** LRCX: a "lrcx" header line, then LRC lines whose text may carry per-word times "<mm:ss.xx>"; lines are kept whole. */
public class LrcxParser extends LrcParser {

    @Override
    protected String cleanLine(String line) {
        if (line.equalsIgnoreCase("lrcx") || line.startsWith("lrcx")) {
            line = line.substring(4).trim();
        }
        return line.replaceAll("<\\d{1,3}:\\d{1,2}(?:[.:]\\d{1,3})?>", "");
    }
}
