package com.quadavio.notification.constant;

/**
 * Req & Resp
 */
public class SDKPayLoadType {

    /**
     * 未有类型，仅用作记录心跳或其他
     */
    public static final int PAY_LOAD_TYPE_UN_USED = 0;
    /**
     * Subscribe Request
     */
    public static final int PAY_LOAD_TYPE_SUBSCRIBE_REQUEST = 1;
    /**
     * Unsubscribe Request
     */
    public static final int PAY_LOAD_TYPE_UNSUBSCRIBE_REQUEST = 2;
    /**
     * Push Message
     */
    public static final int PAY_LOAD_TYPE_NOTIFICATIONS = 10001;
    /**
     * Subscribe Response
     */
    public static final int PAY_LOAD_TYPE_SUBSCRIBE_RESPONSE = 10002;


    /**
     * Unsubscribe Response
     */
    public static final int PAY_LOAD_TYPE_UNSUBSCRIBE_RESPONSE = 10003;

    /**
     * Common Response
     */
    public static final int PAY_LOAD_TYPE_COMMON_RESPONSE = 10004;
}
