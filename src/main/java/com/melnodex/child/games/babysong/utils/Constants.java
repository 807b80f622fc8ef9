/*
 * Shared keys and fixed ids: PreferencesUtils uses CONFIG as its preferences file name and several
 * *_KEY strings as entry names, while the int fields are fixed numeric ids.
 */
package com.melnodex.child.games.babysong.utils;

public class Constants {
    public static final int GAME_ROOTID = 121;
    /**
     * CUR_MAIN_PAGE_KEY holds a one-shot page index that getCurMainPage removes after reading.
     * CUR_MAIN_PAGE_KEY2 holds the page written by saveCurMainPage, and that value is kept.
     */
    public static final String CUR_MAIN_PAGE_KEY = "cur_main_page";
    public static final String CUR_MAIN_PAGE_KEY2 = "cur_main_page2";
    /**
     * Boolean entry that getSwitchPerRec reads as true when it has never been saved.
     */
    public static final String SWITCH_PER_REC_KEY = "switch_per_rec";

    //总播放数
    public static final String TOTAL_PLAY_COUNT_KEY = "total_play_count";
    public static final String FR_HIS = "_history";

    public static final String FR_KEY = "fr";
    public static final String FR_SELECTED = "selected";
    public static final String FR_SELECTED2 = "selected";
    public static final String FR_VIDEO_ALBUM_LIST = "video_album_list";
    public static final String FR_ERGE = "erge";
    public static final String FR_CARTOON = "cartoon";
    public static final String FR_ENGLISH = "english";
    public static final String FR_SCHOOL = "school";
    public static final String FR_TALENT = "talent";
    public static final String FR_SELECTED_HIS = "selected_his";
    public static final String FR_SELECTED2_HIS = "selected_his";

    /**
     * File name of the SharedPreferences store. Lookups are by exact name, so changing it, or any
     * key string below that PreferencesUtils reads, makes earlier saved values unreachable.
     */
    public static final String CONFIG = "config";
    public static final String CUR_ACTIVITY_KEY = "cur_activity_key";
    public static final String UMENG_VV_KEY = "umeng_vv";

    public static final String UMENG_ID_KEY = "umeng_id";

    public static final String DELAY_KEY = "is_delay";
    public static final String ROOTID_KEY = "root_id";
    public static final String PATHID_KEY = "pathid";
    public static final String ALBUM_RES_ID_KEY = "album_res_id";
    public static final String HEAD_UMENG_ID_KEY = "head_umeng_id";

    public static final String LIST_CLICK_UMENG_ID_KEY = "list_click_umeng_id";

    public static final String LAST_CHAT_ROBOT_KEY = "last_chat_robot_key";
    public static final String REQUEST_PERMISSION_KEY = "is_request_permisson";

    public static final String TIME_LIMIT_KEY = "time_limit_key";

    /**
     * Boolean entry read by isLock, false when never written.
     */
    public static final String LOCK_KEY = "isLock";


    public static final int VIDEO_METHOD = 16;
    public static final int AUDIO_ROOT_ID = 46;
    public static final int STAR_ROOTID = 49;
    public static final int ROBOT_ROOTID = 8877;
    public static final int ERGE_ALBUM_ROOTID = 10000048;
    public static final int ENGLISH_ALBUM_ROOTID = 2048;
    public static final int SELECTED_ALBUM_ROOTID = 4;
    public static final int SELECTED2_ALBUM_ROOTID = 1996;


    public static final int GAME_METHOD = 27;
    public static final int ENGLISH_ALBUM_RESID = 38;
    public static final int CHINESE_ALBUM_RESID = 39;
    public static final int CARTOON_ALBUM_RESID = 26;

    public static final int CARTOON_ALBUM_ROOTID = 1999;
    public static final int SCHOOL_ALBUM_ROOTID = 1998;
    public static final int TALENT_ALBUM_ROOTID = 1997;


}
