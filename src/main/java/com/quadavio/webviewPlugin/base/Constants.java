/*
 * Shared log tags, preference and file names, JSON keys and callback codes for the webview plugin.
 */
package com.quadavio.webviewPlugin.base;

public class Constants {
    public static final String HG_LOG_TAG = "HGUniWebview";
    public static final String HG_WEB_JS_CLASS = "HGSDK";
    /**
     * Used as the view id of the inner layout that WebviewLayout creates.
     */
    public static final int WEB_VIEW_LAYOUT = 16842752;
    public static final String HG_VERSION_URL_KEY = "versionUrl";
    public static final String HG_CONTENT_URL_KEY = "contentUrl";
    public static final int HG_MAX_WAIT_TIME = 10000; // ms of max wait time
    public static final String HG_WEBVIEW_SDK_VERSION = "1.2.0.";
    public static final String HG_UNITY_CALLBACK_METHOD = "OnExtraInfo";
    public static final String HG_UNITY_CALLBACK_OBJ = "(hgwebview_callback)";
    /**
     * Name of the private SharedPreferences file that AnnounceVersionCache reads and writes.
     */
    public static final String HG_LOCAL_SP_NAME = "HG_WEBVIEW_ANN_VERSION";
    /**
     * Default that getOpenVersion returns when no version is stored for a type.
     */
    public static final String HG_EXCLUDE_VERSION_TAG = "NO_VALID_VERSION";
    public static final String HG_LOCAL_URL_MAP_FILE_NAME = "HGUniWebUrlMapping.json";
    public static final int HG_DEFAULT_LOCAL_SERVER_PORT = 51596;
    public static final String HG_SCHEME_TAG = "uniwebview";
    /**
     * Used as the log tag for URL building in GenerateTargetUrl.
     */
    public static final String HG_FONT_TAG = "font";

    public static final int HG_CALLBACK_TYPE_WEBVIEW_CLOSE = 3;

    /**
     * Sent as the code field of the Unity message that reports a failed version lookup.
     */
    public static final int HG_CALLBACK_TYPE_LOAD_STATUS = 1;
    public static final int HG_CALLBACK_TYPE_ANNOUNCE_VERSION = 2;
    public static final int HG_CALLBACK_TYPE_ANN_VERSION_CACHE = 4;
    public static final int HG_CALLBACK_TYPE_SCHEME_NOTICE = 5;


}
