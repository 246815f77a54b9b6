/*
 * Holds the shared keys, numeric codes and names used by the WebView plugin. JSON callbacks carry
 * a type from 1 to 7, each value distinct, and on failure also carry an error status and an
 * error_code. Event-log records use the EventLogKey names together with EventLogPropertiesKey
 * fields. Type, status and error-code values overlap, since 1 is a load-status type, a page-load
 * error and FAIL, so a number means something only together with the JSON field it came from.
 * Every member is a compile-time constant whose value is inlined into callers, so changing one
 * requires rebuilding every user.
 */
package com.quadavio.webviewPlugin.akWeb.base;

public class Constants {
    public static final String AK_EVENT_LOG_STABLE = "ak_eventlog_stable";
    public static final String AK_EVENT_LOG_PROD = "ak_eventlog_prod";

    /**
     * The value is the key "region", not a region name.
     */
    public static final String AK_REGION_TG = "region";

    /**
     * Written in camelCase, unlike the snake_case event-log keys below.
     */
    public static final String AK_APP_ID = "appId";

    //网页加载状态回调标识 json 中的type
    public static final int HG_CALLBACK_TYPE_LOAD_STATUS = 1;

    //公告版本号回调标识 json 中的type
    public static final int HG_CALLBACK_TYPE_ANNOUNCE_VERSION = 2;

    //退出webview回调标识 json 中的type
    public static final int HG_CALLBACK_TYPE_WEBVIEW_CLOSE = 3;

    //根据缓存版本号，进行选择性回调 json 中的type
    public static final int HG_CALLBACK_TYPE_ANN_VERSION_CACHE = 4;

    //scheme 桥接通知 json 中的type
    public static final int HG_CALLBACK_TYPE_SCHEME_NOTICE = 5;

    //启动状态 json 中的type
    public static final int HG_CALLBACK_TYPE_MINI_LOAD_STATUS = 6;

    //小红点动效控制
    public static final int HG_CALLBACK_TYPE_REDDOT_POPUP = 7;

    //回调错误状态标识
    public static class CallbackErrorStatus {

        //网页加载错误
        public static final int PAGE_LOAD_ERROR = 1;

        //网页加载超时
        public static final int PAGE_LOAD_TIMEOUT = 2;

        //公告版本号获取失败
        public static final int QUERY_ANNOUNCEMENT_VERSION_FAILED = 3;

    }

    //回调错误码标识 json中的error_code
    public static class CallbackErrorCode {

        //正常回调标识
        public static final int SUCCESS = 0;

        //失败回调标识，一般是非法参数错误
        public static final int PARAM_ERROR = -1;

        //失败回调标识，WebView相关错误
        public static final int WEBVIEW_OPEN = 2;

        //失败回调标识，关闭WebView时的错误
        public static final int FAIL = 1;

    }
    /**
     * 日志记录key
     */
    public static class EventLogKey {
        /**
         * Page lifecycle names use the hg_wv_ prefix and the second group uses hg_c_. Each value
         * is distinct, so no two events share a name.
         */
        public static final String LOAD_URL = "hg_wv_load_url";
        public static final String PAGE_START = "hg_wv_page_start";
        public static final String PAGE_FINISH = "hg_wv_page_finish";
        public static final String PAGE_SHOW = "hg_wv_page_show";
        public static final String PAGE_CLOSE = "hg_wv_page_close";
        public static final String PAGE_TIMEOUT = "hg_wv_page_timeout";
        public static final String PAGE_READY = "hg_wv_page_ready";
        public static final String PAGE_ERROR = "hg_wv_page_error";

        public static final String HG_C_PRELOAD_WV = "hg_c_preload_wv";
        public static final String HG_C_LOAD_WV = "hg_c_load_wv";
        public static final String HG_C_TOAST_IN_WV = "hg_c_toast_in_wv";
        public static final String HG_C_CLOSE_WV = "hg_c_close_wv";
        public static final String HG_C_IS_NEW_START = "hg_c_isnew_start";
        public static final String HG_C_IS_NEW_END = "hg_c_isnew_end";
    }

    /**
     * 日志记录 properties 属性
     */
    public static class EventLogPropertiesKey {
        /**
         * The string values, not the field names, are the keys that get written. Renaming a field
         * is harmless, but changing a value changes the recorded key.
         */
        public static final String URL = "url";
        public static final String BULLETIN_TYPE = "bulletin_type";
        public static final String SHOULD_CLOSE_DIALOG = "should_close_dialog";
        public static final String FAIL_URL = "fail_url";
        public static final String LEVEL = "level";
        public static final String URL_PARAMS = "url_params";
        public static final String USER_DATA = "user_data";
        public static final String FLAG = "flag";
        public static final String WEB_SDK_VN = "web_sdk_vn";
        public static final String WEB_SDK_TRACK_ID = "web_sdk_track_id";
        public static final String MESSAGE = "message";
    }


    /**
     * Has the same value as HG_LOG_TAG, but the two are separate constants, so changing one leaves
     * the other unchanged.
     */
    public static final String HG_DEFAULT_WEBVIEW_NAME = "HGUniWebview";

    /**
     * A fixed marker string, distinct from any numeric version text.
     */
    public static final String HG_EXCLUDE_VERSION_TAG = "NO_VALID_VERSION";

    /**
     * The parentheses are part of the value.
     */
    public static final String HG_UNITY_CALLBACK_OBJ = "(hgwebview_callback)";

    public static final String HG_UNITY_CALLBACK_METHOD = "OnExtraInfo";
    /**
     * Only a short name, not a full URL.
     */
    public static final String HG_VERSION_FILTER_URL = "ak_announcement";

    public static final String HG_FONT_TAG = "font";
    public static final String HG_SCHEME_TAG = "uniwebview";
    public static final int HG_MAX_WAIT_TIME = 10000;

    /**
     * 和js交互使用的class
     */
    public static final String HG_WEB_JS_CLASS = "HGSDK";
    /**
     * The plugin's own version in major.minor.patch form, kept separate from the app's version
     * name.
     */
    public static final String HG_WEBVIEW_SDK_VERSION = "1.14.3";
    /**
     * 缓存已读版本的文件信息
     */
    public static final String HG_LOCAL_SP_NAME = "HG_WEBVIEW_ANN_VERSION";


    /**
     * 本地版本号统计文件信息
     */
    public static final String HG_LOCAL_URL_MAP_FILE_NAME = "HGUniWebUrlMapping.json";

    /**
     * 日志
     */
    public static final String HG_LOG_TAG = "HGUniWebview";

    /**
     * 默认启动本地端口
     */
    public static final int HG_DEFAULT_LOCAL_SERVER_PORT = 51596;

    /**
     * 传入内容的url标识
     */
    public static final String HG_CONTENT_URL_KEY = "contentUrl";

    /**
     * 传入内容的版本号标识
     */
    public static final String HG_VERSION_URL_KEY = "versionUrl";

    /**
     * 小红点类型的Key值
     */
    public static final String HG_REDDOT_TYPE_KEY = "reddot_type";

    /**
     * WebView 布局与动画资源标识
     */
    public static final int WEB_VIEW_LAYOUT = 0x1010000;
    /**
     * 0x1010001 is WEB_VIEW_LAYOUT + 1, so the three resource identifiers run consecutively from
     * 0x1010000.
     */
    public static final int WEB_VIEW_ANIMATION_BG = 0x1010001;
    /**
     * Evaluates to 0x1010002. A new identifier added after it must not reuse any of these three
     * values.
     */
    public static final int WEB_VIEW_ANIMATION_CONTENT = 0x1010001 + 1;
}
