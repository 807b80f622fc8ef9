package com.melnodex.child.story.util;

/** App-wide settings kept while the app runs, and the texts of common tips. */
public class AppConfig {
    /** Bytes to buffer before playback starts, after a pause and to resume (set by the player). */
    public static int BUFFER_START_LEN = 100 * 1024;
    public static int BUFFER_PAUSE_LEN = 20 * 1024;
    public static int BUFFER_RESUME_LEN = 60 * 1024;
    public static boolean RESTART_APP = false;
    /** Active sleep-timer mode (0 = off) and the custom minutes (-1 = none). */
    public static int SLEEP_MODE = 0;
    public static int SLEEP_CUSTOM_MINS = -1;
    public static boolean VIEW_MENU_SHOWED = false;
    /** Child's sex and grade chosen by the parents (-1 = not set). */
    public static int global_sex = -1;
    public static int global_grade = -1;

    public static final String TIP_NO_SDCARD = "没有检测到存储卡，请插入存储卡后再试";
    public static final String TIP_NO_SDCARD_PLAY = "没有检测到存储卡，无法播放";
    public static final String TIP_NO_SPACE = "存储空间不足，请清理后再试";
    public static final String TIP_CHECK_NETWORK = "网络不可用，请检查网络设置";
    public static final String TIP_PLAYING_FIRST = "已经是第一首了";
    public static final String TIP_CUSTOM_TIME_ILLEGAL_0 = "请输入大于0的分钟数";
    public static final String TIP_CUSTOM_TIME_ILLEGAL_24 = "定时时长不能超过24小时";
}
