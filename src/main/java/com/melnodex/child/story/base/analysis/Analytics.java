package com.melnodex.child.story.base.analysis;

import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;

/** Usage events of the app, sent as statistics events ("name", "values"). */
public class Analytics {

    /** An item action (type code) on item id inside parent pid. */
    public static void logEvent(int type, int id, int pid) {
        send("item_event", type + "_" + id + "_" + pid);
    }

    public static void logAction(int type, int id, int pid) {
        send("item_action", type + "_" + id + "_" + pid);
    }

    /** An item played from a list. */
    public static void report(int type, int id, int pid) {
        send("item_play", type + "_" + id + "_" + pid);
    }

    public static void logDownload(int type, int id, int pid) {
        send("item_download", type + "_" + id + "_" + pid);
    }

    public static void logDownload(int id, int pid, boolean start, String source) {
        send("item_download", id + "_" + pid + "_" + (start ? 1 : 0) + "_" + source);
    }

    public static void reportDownload(int type, int id, int pid) {
        send("album_song_download", type + "_" + id + "_" + pid);
    }

    public static void logUserDownload(int type, int id, int pid) {
        send("user_download", type + "_" + id + "_" + pid);
    }

    public static void logBookDownload(int id, int pid, boolean start, String source) {
        send("book_download", id + "_" + pid + "_" + (start ? 1 : 0) + "_" + source);
    }

    /** Add (true) or remove an item of a user list such as "fav". */
    public static void logItemAction(int parentId, int id, boolean add, String list) {
        send("item_" + list, parentId + "_" + id + "_" + (add ? "add" : "remove"));
    }

    public static void logClick(int id, int grade, String subject, String courseName, String courseType) {
        send("game_click", id + "_" + grade + "_" + subject + "_" + courseName + "_" + courseType);
    }

    public static void reportWatchTime(int id, long seconds) {
        send("watch_time", id + "_" + seconds);
    }

    /** A feedback report (JSON text). */
    public static void reportFeedback(String report) {
        send("feedback", report);
    }

    private static void send(String event, String value) {
        UmengShareHelper.logEventWithValue(event, value);
    }
}
