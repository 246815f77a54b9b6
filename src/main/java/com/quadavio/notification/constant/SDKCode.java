package com.quadavio.notification.constant;

/**
 * SDK Code
 */
public class SDKCode {

    /**
     * success
     */
    public static final int SDK_CODE_SUCCESS = 0;

    /**
     * 连接中，服务器不响应
     */
    public static final int SDK_CODE_ERROR_TIME_OUT = 100;

    /**
     * 连接中，服务器错误
     */
    public static final int SDK_CODE_ERROR_SERVER = 101;

    /**
     * AppCode or Filter 字段值为空
     */
    public static final int SDK_CODE_ERROR_REGION_TAG = -100;

    /**
     * 分发的appCode 为空
     */
    public static final int SDK_CODE_ERROR_APP_CODE = -101;

    /**
     * 验证方式错误
     */
    public static final int SDK_CODE_ERROR_AUTH_TYPE = -102;

    /**
     * token为空
     */
    public static final int SDK_CODE_ERROR_TOKEN = -103;

    /**
     * 订阅与取消订阅类型错误
     */
    public static final int SDK_CODE_ERROR_TYPE = -104;

    /**
     * 回调为空
     */
    public static final int SDK_CODE_ERROR_NULL_CALLBACK = -105;

    /**
     * 订阅数据解析错误
     */
    public static final int SDK_CODE_ERROR_PARSE_DATA = -106;

    /**
     * 当前未初始化SDK
     */
    public static final int SDK_CODE_ERROR_NOT_INIT = -200;

    /**
     * 重复初始化
     */
    public static final int SDK_CODE_ERROR_REPEAT_INIT = -201;

    /**
     * 重复订阅
     */
    public static final int SDK_CODE_ERROR_REPEAT_SUBSCRIBE = -202;

}
