package com.melnodex.child.story.ui.util;

/**
 * Maps a search source code (29..32) to the source tag written on beans opened from a search.
 */
public class SearchSourceUtil {
    public static String getSource(int searchSourceType) {
        switch (searchSourceType) {
            case 29:
                return "search_hotkey";
            case 30:
                return "search_push";
            case 31:
                return "search_history";
            case 32:
                return "search_input";
        }
        return "search";
    }
}
