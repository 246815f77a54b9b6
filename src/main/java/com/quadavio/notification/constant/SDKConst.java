/*
 * String constants shared by the SDK: the version text, the region tags "cn" and "sg", and the
 * JSON keys of its messages. In SDKSubscribe and HttpApi, app_code, type, sequence, token and
 * auth_type name fields of the subscribe body, and type, trace_id and data name the outer
 * envelope. socket_id and heartbeat_interval are read from pong payloads, and connect, state, msg
 * and try_count name the tracked connection event and its fields.
 */
package com.quadavio.notification.constant;

/**
 * SDK Const
 */
public class SDKConst {

    /**
     * version
     */
    public static final String SDK_VERSION = "1.0.1";

    /**
     * Holds 101, the digits of SDK_VERSION joined. Unlike the other fields it is not final, so any
     * code may reassign it at run time.
     */
    public static long SDK_VERSION_CODE = 101L;


    /**
     * cn
     */
    public static final String SDK_REGION_TAG_CN = "cn";

    /**
     * sg
     */
    public static final String SDK_REGION_TAG_SG = "sg";

    /**
     * AppCode
     */
    public static final String SDK_KEY_APP_CODE = "app_code";

    /**
     * sequence
     */
    public static final String SDK_KEY_SEQUENCE = "sequence";

    /**
     * Filter
     */
    public static final String SDK_KEY_FILTERS = "filters";

    /**
     * auth_type
     */
    public static final String SDK_KEY_AUTH_TYPE = "auth_type";

    /**
     * token
     */
    public static final String SDK_KEY_TOKEN = "token";

    /**
     * type
     */
    public static final String SDK_KEY_TYPE = "type";

    /**
     * trace_id
     */
    public static final String SDK_KEY_TRACE_ID = "trace_id";

    /**
     * data
     */
    public static final String SDK_KEY_DATA = "data";

    /**
     * subscribe
     */
    public static final String SDK_KEY_SUBSCRIBE = "subscribe";

    /**
     * unsubscribe
     */
    public static final String SDK_KEY_UNSUBSCRIBE = "unsubscribe";

    /**
     * heartbeat_interval
     */
    public static final String SDK_KEY_HEARTBEAT_INTERVAL = "heartbeat_interval";

    /**
     * socket_id
     */
    public static final String SDK_KEY_SOCKET_ID = "socket_id";

    /**
     * state
     */
    public static final String SDK_KEY_STATE = "state";

    /**
     * connect
     */
    public static final String SDK_KEY_CONNECT = "connect";

    /**
     * msg
     */
    public static final String SDK_KEY_MSG = "msg";

    /**
     * try_count
     */
    public static final String SDK_KEY_TRY_COUNT = "try_count";



}
