/*
 * Declares only string constants, each a fixed name bound to a literal, so there is no state or
 * call order to keep. The string value, not the field name, is what code elsewhere sees. Several
 * values differ from their names, for example IS_OPEN_MUSIC_ALBUM holds a value ending in _v2.
 * Values mix snake_case and CamelCase and must be kept exactly as written.
 */
package app.util;

/**
 * Every field is a static final String set from a literal, so javac treats it as a compile-time
 * constant and inlines it into referring classes; changing a value reaches those classes only
 * after they are recompiled too.
 */
public class AppConstants {
    /**
     * 闪屏广告是否打开
     */
    public static final String SPLASH_AD_OPEN = "splash_ad_open";
    public static final String SPLASH_AD_CUSTOM = "splash_ad_custom";


    /**
     * The value carries a _v2 suffix the field name lacks; editing the string makes it a different
     * key, so anything stored or compared under the old spelling stops matching.
     */
    public static final String IS_OPEN_MUSIC_ALBUM = "is_open_music_album_v2";

    // 默认Dd_IP
    public static final String DEFAULT_DD_IP = "default_dd_ip";
    /**
     * App内广告
     */
    public static final String VERSION_SHOW_APPX_AD = "version_show_appx_ad";
    /**
     * Search by the value ad_is_show_app_v2, not the field name, when tracing where this key
     * appears, since the two share few words.
     */
    public static final String UM_ONLINE_ARG_SHOW_APPAD = "ad_is_show_app_v2";
    public static final String CONFIG_SHOW_APPX_AD = "show_appx_ad";

    /**
     * These values are CamelCase, unlike most neighbours; Java string comparison is
     * case-sensitive, so HeaderAdShow and headeradshow are different keys.
     */
    public static final String HEADER_AD_SHOW = "HeaderAdShow";
    public static final String HEADER_AD_CLICK = "HeaderAdClick";
    // 游戏点击
    public static final String GAME_CLICK = "GameClick";

    public static final String UMENGEVENT_PLAY_FAIL = "PlayFail";
    // 单点
    public static final String EVENT_SINGLE_REC = "ev_math_click";

    public static final String CONFIG_IS_COMM_OPEN = "Is_Comm_Open";
    
    // 用户自己生成视频
    public static final String EVENT_USER_MAKE_REC = "user_make_video";

    // 支付相关
    public static final String EVENT_BUY_VIP_WX_RESULT = "buy_vip_wx_result";
    public static final String EVENT_BUY_VIP_RESULT = "buy_vip_result";
    public static final String EVENT_BUY_VIP_ALI_RESULT = "buy_vip_ali_result";
    public static final String EVENT_BUY_VIP_INFO = "buy_vip_info";
    public static final String EVENT_SIGN_WX_RESULT = "sign_wx_result";

    // 支付入口
    public static final String EVENT_ENTRY_VIP_SRC = "entry_vip_src";
    public static final String EVENT_SHOW_AD_USER = "show_ad_user";

    public static final String SHARE_ERGE_TIPS = "share_erge_tips";
    public static final String EVENT_CALL_DIALOG = "call_buy_dialog";
    /**
     * The field says CLICK but the value ends in _confirm; the chat variant on the next line
     * follows the same pattern.
     */
    public static final String EVENT_CALL_DIALOG_CLICK = "call_buy_dialog_confirm";
    public static final String EVENT_CHAT_DIALOG_CLICK = "chat_buy_dialog_confirm";
    public static final String EVENT_GET_FREE_VIP = "get_free_vip";

    public static final String EVENT_SPLASH = "splash_all";
    public static final String EVENT_SPLASH_AD = "show_splash_ad";

    public static final String EVENT_PLAY="PlaySrc";
    public static final String EVENT_SHARE_ACTION = "share_action";

    public static final String EVENT_FEED_SHARE_ACTION = "feed_share_action";

    public static final String EVENT_QUIT_AD = "quit_ad";

    public static final String EVENT_SVIDEO_CHECK_MD5 = "svideo_check_md5";

    public static final String EVENT_SD_ROOT_PATH = "sd_root_path";
    public static final String EVENT_CREATE_ROOT_DIR = "create_root_dir";
    public static final String EVENT_CREATE_FAILED_DIR = "create_failed_dir";

    public static final String PLAY_ACT = "ActPlayOperate";

    // 播放全部入口
    public static final String PLAYALL_ENENTID = "PlayAllSrc";

    // 教育游戏
    public static final String EVENT_GAME_PAY = "pv_gamepay_";
    /**
     * This value and the one above end with an underscore, so appending an identifier, e.g. 7,
     * gives ev_gamepay_click_7 rather than a run-together word.
     */
    public static final String EVENT_GAME_PAY_CLICK = "ev_gamepay_click_";

    public static final String EVENT_HOST_DETECT = "host_detect";
    public static final String EVENT_HOST_RESULT = "host_result";
    public static final String EVENT_CDN_DETECT = "cdn_detect";

    /**
     * The value spells its first word seconde; keep that exact spelling, because the string is the
     * key and the field name is not.
     */
    public static final String CONFIG_SECOND_CHECK_VIDEO_START_AD = "seconde_check_channel_video_start_ad";
    // 百度通道音视频统一 banner广告
    public static final String EVENT_BAIDU_VIDEO_BANNER = "baidu_video_banner";
    /**
     * Differs from the entry above only by the dex segment inside the value, so the two strings
     * never collide.
     */
    public static final String EVENT_DEX_BAIDU_VIDEO_BANNER = "baidu_dex_video_banner";
    public static final String EVENT_BAIDU_VIDEO_NATIVE = "baidu_video_native";
    public static final String CONFIG_CLOSE_CHANNEL_VIDEO_START_AD = "close_channel_video_start_ad";
    public static final String CONFIG_CLOSE_CHANNEL_VIDEO_PAUSE_AD = "close_channel_video_pause_ad";
    // 绑定VIP提示话术
    public static final String BIND_VIP_TIPS = "bind_vip_tips_v2";
    // 播放前广告倒计时
    public static final String AD_DURATION_WEB_VIDEO = "ad_duration_web_video";
    // 播放前广告源
    public static final String AD_SOURCE_BEFORE_VIDEO = "ad_source_before_video";
    public static final String EVENT_VIDEO_AD_EVENT = "video_before_ad";
    // Web Video 前贴片广告
    public static final String SHOW_AD_BEFORE_WEB_VIDEO = "show_ad_before_web_video";
    public static final String SHOW_AD_BEFORE_YOUKU_VIDEO = "show_ad_before_youku_video";

    // 优酷配置
    public static final String CHANNEL_SHOW_YOUKU_AD = "channel_show_youku_ad";
    public static final String CHANNEL_SHOW_APPX_AD = "channel_show_appx_ad";
    public static final String EVENT_YOUKU_AD = "youku_ad";

    // 搜索热词配置
    public static final String SEARCH_HOT_KEY = "search_hot_key";
    
    /**
     * The value pv_mathh5 shares nothing with GAME_DETAIL; the pv_ and ev_ prefixes recur, pv_
     * here and on the game pay entry, ev_ on the buy and click entries.
     */
    public static final String EVENT_GAME_DETAIL = "pv_mathh5";
    public static final String EVENT_GAME_DETAIL_BUY = "ev_mathh5_buy";

    public static final String EVENT_RECOMMEND_GAME = "recommend_game";
    public static final String EVENT_CLICK_MUSIC_PICALBUM = "Music_PicAlubm_Click";
    
    //baidu视频广告
    public static final String BAIDU_NATIVE_AD_APP_SID = "baidu_native_ad_app_sid";
    public static final String BAIDU_NATIVE_AD_POS_ID = "baidu_native_ad_pos_id";
    public static final String BAIDU_VIDEO_AD_KEYWORDS = "baidu_video_ad_keywords";
    
    //Tab页面show
    public static final String EVENT_TAB_MELNODEX_SHOW = "tab_melnodex_show" ;
    
    //闪屏广告三方
    public static final String EVENT_SPLASH_AD_TOUTIAO = "welcome_ad_toutiao" ;
    /**
     * These three values share the welcome_ad_ prefix even though the field names say SPLASH_AD.
     */
    public static final String EVENT_SPLASH_AD_GDT = "welcome_ad_gdt" ;
    public static final String EVENT_SPLASH_AD_BAIDU = "welcome_ad_baidu" ;
    
    //评测点击，命中，成功的统计
    public static final String EVENT_STUDY_EVALUATE_CLICK = "study_evaluate_click";
    /**
     * Click and score each have a _poetry twin; the success entry below has none.
     */
    public static final String EVENT_STUDY_EVALUATE_CLICK_POETRY = "study_evaluate_click_poetry";
    public static final String EVENT_STUDY_EVALUATE_SCORE = "study_evaluate_score";
    public static final String EVENT_STUDY_EVALUATE_SCORE_POETRY = "study_evaluate_score_poetry";
    public static final String EVENT_STUDY_EVALUATE_SUC = "study_evaluate_suc";

    //语音ASR/TTS次数统计
    public static final String EVENT_CHAT_ASR = "chat_asr";
    public static final String EVENT_CHAT_TTS = "chat_tts";
}
