/*
 * Holds the shared constants of the ad layer: event names and map keys for Log.report, config
 * keys, ad type, step and source codes, banner gravity values, and channel names with their
 * numeric IDs. The two static methods translate between a channel name and its ID, with 0 and the
 * empty string as their no-match results. ADHandler reads the event names, report keys and the
 * guaranteed channel name from here through a static import.
 */
package com.kwai.allin.ad;

import android.view.Gravity;

public class ADConstant {

    /**
     * Event names for the guaranteed ad path. The string text is the event name wherever the
     * constant is passed, so renaming the Java field is harmless but editing the text changes the
     * event.
     */
    public static final String AD_ACTION_GUARANTEED_AD_APK_DOWNLOAD_FAILED = "allin_sdk_guaranteed_ad_apk_download_failed";
    public static final String AD_ACTION_GUARANTEED_AD_APP_LAUNCH = "allin_sdk_guaranteed_ad_app_launch";
    public static final String AD_ACTION_GUARANTEED_AD_APK_DOWNLOAD_SUCCESS = "allin_sdk_guaranteed_ad_apk_download_success";
    public static final String AD_ACTION_GUARANTEED_AD_APK_DOWNLOAD_CLICK = "allin_sdk_guaranteed_ad_apk_download_click";
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_DOWNLOAD_FAILED = "allin_sdk_guaranteed_ad_video_download_failed";
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_DOWNLOAD_SUCCESS = "allin_sdk_guaranteed_ad_video_download_success";
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_DOWNLOAD = "allin_sdk_guaranteed_ad_video_download";

    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_GET_INFO_FAILED = "allin_sdk_guaranteed_ad_video_get_info_failed";
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_GET_INFO = "allin_sdk_guaranteed_ad_video_get_info";
    public static final String AD_ACTION_SDK_CARSH_EXCEPTION = "allin_sdk_crash_exception";

    public static final String AD_ACTION_REPORT_SHOW_ERROR_V2 = "allin_sdk_ad_show_failure_v2";
    public static final String AD_ACTION_AD_LOAD_FAILURE_FROM_CHANNEL_TO_ALLIN="allin_sdk_ad_load_failure_from_channel_to_allin";
    public static final String AD_ACTION_REPORT_START_PRELOAD = "allin_sdk_ad_start_preload";

    public static final String AD_ACTION_AD_USE_GAME_DEFAULT_CONFIG = "allin_sdk_use_game_default_config";
    public static final String AD_ACTION_REPORT_TIMEOUT_RECORD = "allin_sdk_time_out_record";

    /**
     * Ad lifecycle events. ADHandler.show sends AD_ACTION_REPORT_SHOW_BE_CALL once a show request
     * passes its checks, which is before the ad is actually displayed on the main thread.
     */
    public static final String AD_ACTION_REPORT_SHOW = "allin_sdk_ad_show";
    public static final String AD_ACTION_REPORT_CLICK = "allin_sdk_ad_click";
    public static final String AD_ACTION_REPORT_CLICK_TO_SHOW_AD = "allin_sdk_click_to_show_ad";
    public static final String AD_ACTION_REPORT_CLOSE = "allin_sdk_ad_close";
    public static final String AD_ACTION_REPORT_REWARD = "allin_sdk_ad_reward";
    public static final String AD_ACTION_REPORT_SHOW_SKIP = "allin_sdk_ad_show_skip";
    public static final String AD_ACTION_REPORT_SHOW_BE_CALL = "allin_sdk_ad_call_to_show";
    public static final String AD_ACTION_REPORT_SHOW_FAIL = "allin_sdk_ad_show_failure";
    public static final String AD_ACTION_REPORT_SHOW_COMPLETE = "allin_sdk_ad_show_complete";

    public static final String AD_ACTION_REPORT_RESULT_FROM_ALLIN_TO_GAME = "allin_sdk_ad_result_from_allin_to_game";//allin到游戏的结果
    public static final String AD_ACTION_REPORT_RESULT_FROM_CHANNEL_TO_ALLIN = "allin_sdk_ad_result_from_channel_to_allin";//渠道到allin的结果

    /**
     * Load start events: one generic start plus two directional starts, from the game to this
     * layer and from this layer to a channel, mirroring the directional result pair above.
     */
    public static final String AD_ACTION_REPORT_LOAD_START = "allin_sdk_ad_load_start";
    public static final String AD_ACTION_REPORT_LOAD_START_FROM_GAME_TO_ALLIN = "allin_sdk_ad_load_start_from_game_to_allin";
    public static final String AD_ACTION_REPORT_LOAD_START_FROM_ALLIN_TO_CHANNEL = "allin_sdk_ad_load_start_from_allin_to_channel";
    public static final String AD_ACTION_REPORT_LOAD_RESULT = "allin_sdk_ad_load_result";
    public static final String AD_ACTION_REPORT_LOAD_FAILURE = "allin_sdk_ad_load_failure";
    /**
     * ADHandler's lifecycle listener reports these two with the map it built for the show call, so
     * background and foreground records carry that call's channel, slot, source, type and seq.
     */
    public static final String AD_ACTION_REPORT_BACKGROUND = "allin_sdk_ad_show_background";
    public static final String AD_ACTION_REPORT_FROEGROUND = "allin_sdk_ad_show_foreground";

    public static final String AD_ACTION_REPORT_RECORD_GAME_TO_SHOW_DURATION = "allin_sdk_record_game_to_show_duration";
    public static final String AD_ACTION_REPORT_RECORD_GAME_TO_LOAD_RESULT_DURATION = "allin_sdk_record_game_to_load_result_duration";
    public static final String AD_ACTION_REPORT_RECORD_NET_SPEED_INFO = "allin_sdk_net_speed";

    public static final String AD_ACTION_ALLIN_SDK_AD_BUTTON_SHOW = "allin_sdk_ad_button_show";
    public static final String AD_ACTION_SWITCH_CHANNEL_WHEN_ERROR = "allin_sdk_switch_ad_channel_when_error";  //广告失败自动切换广告源
    public static final String AD_ACTION_ALLIN_SDK_AD_REWARD_COMPLETE = "allin_sdk_ad_reward_complete";  //激励视频奖励发放完成

    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_SHOW = "allin_sdk_guaranteed_ad_video_show";
    public static final String AD_ACTION_GUARANTEED_AD_PLAY_FREQUENTLY = "allin_sdk_guaranteed_ad_play_frequently";

    /**
     * Keys for the maps passed to Log.report, marked as statistics in the trailing comments. These
     * are plain map strings, so two constants with the same text write the same entry.
     */
    public static final String AD_KEY_GAME_SENCE = "ad_game_scene"; //统计
    public static final String AD_KEY_AD_ERROR_MSG = "error_msg"; //统计
    public static final String AD_KEY_AD_ERROR_CODE = "error_code"; //统计
    public static final String AD_KEY_USER_ID = "uid"; //统计
    public static final String AD_KEY_APP_ID = "app_id"; //统计

    /**
     * ADHandler.show fills AD_KEY_AD_PRODUCT with the channel and AD_KEY_AD_SLOT with the slot ID.
     * It fills AD_KEY_AD_SRC and AD_KEY_AD_TYPE with the from and type ints as decimal text, so
     * type 3 becomes "3".
     */
    public static final String AD_KEY_LINK = "ad_link"; //统计
    /**
     * AD_KEY_AD_SCENE and AD_KEY_SCENE both hold "scene", and AD_KEY_POSITION and
     * AD_KEY_ALLIN_POSITION both hold "position", so a map using both keys of a pair keeps only
     * the last value put.
     */
    public static final String AD_KEY_AD_SCENE = "scene";//统计
    public static final String AD_KEY_AD_PRODUCT = "ad_product";//统计
    public static final String AD_KEY_PRE_CHANNEL = "pre_ad_product";//统计
    public static final String AD_KEY_AD_SLOT = "ad_slot";//统计
    public static final String AD_KEY_AD_SRC = "ad_source";//统计
    public static final String AD_KEY_AD_TYPE = "ad_type";//统计
    public static final String AD_KEY_AD_TOTAL_VIDEO_CACHE = "ad_total_video_cache";//统计
    public static final String AD_PRE_LOAD_VIDEO_CACHE_SIZE = "ad_pre_load_video_cache";//统计
    public static final String AD_PRE_LOAD_VIDEO_SUCCESS_CACHE_SIZE = "ad_cache_success_size";//统计
    public static final String AD_VIDEO_PLAY_DURATION = "ad_play_duration";//统计


    /**
     * Config keys for splash and base app parameters. Map lookups by string are case-sensitive, so
     * the mixed case in the SHOW_LOGO value must be matched exactly.
     */
    public static final String AD_CONFIG_SPLASH_PARAMS = "config_splash_params";
    public static final String AD_CONFIG_SPLASH_SHOW = "config_splash_show";
    public static final String AD_CONFIG_SPLASH_INTERVAL = "config_splash_show_interval";
    public static final String AD_CONFIG_SPLASH_LIMIT = "config_splash_show_limit";
    public static final String AD_CONFIG_SPLASH_APP_ID = "config_splash_app_id";  //第三方id
    public static final String AD_CONFIG_SPLASH_CHANNEL = "config_splash_channel";
    public static final String AD_CONFIG_APP_DESC = "config_base_params_desc";
    public static final String AD_CONFIG_APP_NAME = "config_base_params_name";
    public static final String AD_CONFIG_SPLASH_ORIENTATION = "config_splash_orientation";
    public static final String AD_CONFIG_USE_TEXTUREVIEW = "config_use_textureview";
    public static final String AD_CONFIG_SPLASH_SHOW_LOGO = "config_splash_show_SHOW_LOGO";

    public static final String AD_CHANNEL_SDK_VERSION = "sdk_version";

    public static final String AD_KEY_POSITION = "position";//横幅广告位置
    public static final String AD_KEY_ALLIN_POSITION = "position";//横幅广告位置

    /**
     * The channel-callback keys from AD_KEY_INTERACT down name ad kinds as strings and are kept
     * separate from the int AD_TYPE codes below.
     */
    public static final String AD_KEY_SKIP = "skip_video";//激励视频是否允许跳过
    public static final String AD_KEY_EXPECT_WIDTH = "expectWidth";
    public static final String AD_KEY_EXPECT_HEIGHT = "expectHeight";
    public static final String AD_KEY_DESC = "desc"; //横幅广告展示描述
    public static final String AD_KEY_EXTRA = "extra";
    public static final String AD_KEY_REFRESH_TIME = "refresh_time"; //横幅广告刷新时间
    public static final String AD_KEY_REQUEST_DRAW_NUM = "request_draw_num";
    public static final String AD_KEY_SCENE = "scene";//游戏统计来源
    public static final String AD_KEY_DURATION = "duration";//渠道回调:用户观看时长
    public static final String AD_KEY_REWARD = "reward";//渠道回调:奖励名称
    public static final String AD_KEY_INTERACT = "interact";//渠道回调:交互广告
    public static final String AD_KEY_SPLASH = "splash";//渠道回调:开屏广告
    public static final String AD_KEY_BANNER = "banner";//渠道回调:banner广告
    public static final String AD_KEY_FEED = "feed";//渠道回调:信息流
    public static final String AD_KEY_VIDEO = "video"; //渠道回调:激励视频广告
    public static final String AD_KEY_DRAW = "draw";//渠道回调:draw广告
    /**
     * Android Gravity flags OR-ed together: bottom edge, centered horizontally. TOP below does the
     * same at the top edge, while MIDDLE uses Gravity.CENTER and so centers on both axes.
     */
    public static final int AD_BANNER_LOCATION_BOTTOM = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    /**
     * Ad type codes. ADHandler reports the type as decimal text, and its lifecycle listener
     * forwards a close only for INTERACTION (1), VIDEO (2) and REWARD_VIDEO (3).
     */
    public static final int AD_TYPE_BANNER = 0;
    public static final int AD_TYPE_INTERACTION = 1;
    public static final int AD_TYPE_VIDEO = 2;
    public static final int AD_TYPE_REWARD_VIDEO = 3;
    public static final int AD_TYPE_SPLASH = 4;
    public static final int AD_TYPE_UNIT_ID = 5;
    public static final int AD_TYPE_PLACEMENT_ID = 6;
    /**
     * FEED reuses 5 and DRAW reuses 6, the values of UNIT_ID and PLACEMENT_ID, so an int
     * comparison cannot tell these pairs apart; which meaning applies must come from context.
     */
    public static final int AD_TYPE_FEED = 5;
    public static final int AD_TYPE_DRAW = 6;

    /**
     * Both values are negative, outside the 0 to 6 range of the type codes, so neither can equal
     * any AD_TYPE value.
     */
    public static final int AD_APP_KEY = -2;
    public static final int AD_DEFAULT_TYPE = -1;

    public static final int AD_BANNER_LOCATION_TOP = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    public static final int AD_BANNER_LOCATION_MIDDLE = Gravity.CENTER;

    public static final String AD_PID = "ad_pid";
    /**
     * ADHandler reports mSeq + "" under this key, so a null seq is sent as the text "null" rather
     * than left out.
     */
    public static final String AD_SEQ = "seq";//标识：SDK提供，上级作为透传，并且要带到回调参数，用于唯一标识本次广告
    public static final String AD_KEY_NAME = "name";//客户端广告源名称

    /**
     * Channel name strings. mapToChannelId and parseChannel match them exactly, so any change of
     * case or spelling breaks the mapping to IDs.
     */
    public static final String AD_CHANNEL_KWAI = "kwai"; //快手
    public static final String AD_CHANNEL_OPPO = "oppo";
    public static final String AD_CHANNEL_VIVO = "vivo";
    public static final String AD_CHANNEL_UC = "uc";
    public static final String AD_CHANNEL_XIAOMI = "xiaomi";
    public static final String AD_CHANNEL_HUAWEI = "huawei";
    public static final String AD_CHANNEL_PANGOLIN = "bytedance";

    public static final String AD_CHANNEL_GDT = "gdt";
    public static final String AD_CHANNEL_SIGMOB = "sigmob";
    public static final String AD_CHANNEL_MINTEGRAL = "mintegral";
    public static final String AD_CHANNEL_ADMOB = "admob";
    public static final String AD_CHANNEL_4399 = "4399";
    public static final String AD_CHANNEL_233 = "233";
    /**
     * The guaranteed channel has no numeric ID and no case in either mapper. ADHandler.isIllegal
     * skips its slot, channel and init checks for this value.
     */
    public static final String AD_CHANNEL_GUARANTEED = "guaranteed";

    /**
     * Channel IDs run from 2 to 14, and each value is used once. 0 is unassigned and serves as
     * mapToChannelId's no-match result. Field names alternate between AD_CHANNEL_X_ID and
     * AD_CHANNEL_ID_X, so search for both forms.
     */
    public static final int AD_CHANNEL_KWAI_ID = 2; //快手
    public static final int AD_CHANNEL_PANGOLIN_ID = 3;  //穿山甲
    public static final int AD_CHANNEL_GDT_ID = 4;
    public static final int AD_CHANNEL_SIGMOB_ID = 5;
    public static final int AD_CHANNEL_ID_MINTEGRAL = 12;
    public static final int AD_CHANNEL_ADMOB_ID = 14;
    public static final int AD_CHANNEL_ID_233 = 13;

    public static final int AD_CHANNEL_OPPO_ID = 6;
    public static final int AD_CHANNEL_VIVO_ID = 7;
    public static final int AD_CHANNEL_HUAWEI_ID = 8;
    public static final int AD_CHANNEL_UC_ID = 9;
    public static final int AD_CHANNEL_XIAOMI_ID = 10;
    public static final int AD_CHANNEL_ID_4399 = 11;
    /**
     * 广告步骤
     */
    public static final int AD_STEP_NONE = 0;
    public static final int AD_STEP_LOAD_START = 1;
    public static final int AD_STEP_LOAD_FINISH = 2;
    public static final int AD_STEP_SHOW_BE_CALL = 3;
    public static final int AD_STEP_SHOW = 4;
    public static final int AD_STEP_SHOW_COMPLETE = 5;

    /**
     * 来源
     */
    public static final int AD_SOURCE_NORMAL = 0;
    /**
     * Source codes for how a request started. ADHandler reports its mFrom under AD_KEY_AD_SRC as
     * text, so a value equal to AD_SOURCE_PRELOAD would appear as "3".
     */
    public static final int AD_SOURCE_AUTO = 1;
    public static final int AD_SOURCE_SCENCE = 2;
    public static final int AD_SOURCE_PRELOAD = 3;

    /**
     * 广告平台控制的值
     */
    public static int mapToChannelId(String channel) {
        // A switch on a String calls hashCode, so a null channel throws NullPointerException.
        // Example: AD_CHANNEL_GDT returns AD_CHANNEL_GDT_ID, which is 4.
        switch (channel) {
            case AD_CHANNEL_KWAI:
                return AD_CHANNEL_KWAI_ID;
            case AD_CHANNEL_PANGOLIN:
                return AD_CHANNEL_PANGOLIN_ID;
            case AD_CHANNEL_GDT:
                return AD_CHANNEL_GDT_ID;
            case AD_CHANNEL_SIGMOB:
                return AD_CHANNEL_SIGMOB_ID;
            case AD_CHANNEL_MINTEGRAL:
                return AD_CHANNEL_ID_MINTEGRAL;
            case AD_CHANNEL_ADMOB:
                return AD_CHANNEL_ADMOB_ID;
            case AD_CHANNEL_4399:
                return AD_CHANNEL_ID_4399;
            case AD_CHANNEL_OPPO:
                return AD_CHANNEL_OPPO_ID;
            case AD_CHANNEL_VIVO:
                return AD_CHANNEL_VIVO_ID;
            case AD_CHANNEL_HUAWEI:
                return AD_CHANNEL_HUAWEI_ID;
            case AD_CHANNEL_UC:
                return AD_CHANNEL_UC_ID;
            case AD_CHANNEL_XIAOMI:
                return AD_CHANNEL_XIAOMI_ID;
            // Names without a case fall through to here and get 0, which no channel uses as an ID;
            // AD_CHANNEL_233 and AD_CHANNEL_GUARANTEED are two such names.
            default:
                return 0;
        }
    }

    /**
     * 广告平台控制的值
     */
    public static String parseChannel(int id) {
        // Covers exactly the twelve channels that mapToChannelId maps, so a name-to-ID-to-name
        // round trip returns the starting name for each of them; for example, 4 gives back
        // AD_CHANNEL_GDT.
        switch (id) {

            case AD_CHANNEL_KWAI_ID:
                return AD_CHANNEL_KWAI;
            case AD_CHANNEL_GDT_ID:
                return AD_CHANNEL_GDT;
            case AD_CHANNEL_SIGMOB_ID:
                return AD_CHANNEL_SIGMOB;
            case AD_CHANNEL_ID_MINTEGRAL:
                return AD_CHANNEL_MINTEGRAL;
            case AD_CHANNEL_ADMOB_ID:
                return AD_CHANNEL_ADMOB;
            case AD_CHANNEL_PANGOLIN_ID:
                return AD_CHANNEL_PANGOLIN;
            case AD_CHANNEL_UC_ID:
                return AD_CHANNEL_UC;
            case AD_CHANNEL_OPPO_ID:
                return AD_CHANNEL_OPPO;
            case AD_CHANNEL_XIAOMI_ID:
                return AD_CHANNEL_XIAOMI;
            case AD_CHANNEL_HUAWEI_ID:
                return AD_CHANNEL_HUAWEI;
            case AD_CHANNEL_VIVO_ID:
                return AD_CHANNEL_VIVO;
            case AD_CHANNEL_ID_4399:
                return AD_CHANNEL_4399;
            // Unmatched IDs, such as 0 from a failed mapToChannelId or AD_CHANNEL_ID_233 (13),
            // return the empty string instead of null.
            default:
                return "";
        }
    }
}
