package com.quadavio.notification.constant;

/**
 * State
 */
public class SDKState {

    /**
     * sdk current state
     */
    public static int State = SDKState.SDK_STATE_NONE;

    /**
     * none
     */
    public static final int SDK_STATE_NONE = 0;

    /**
     * init ing
     */
    public static final int SDK_STATE_INIT_ING = 1;

    /**
     * init finish
     */
    public static final int SDK_STATE_INIT_FINISH = 2;

    /**
     * connect ing
     */
    public static final int SDK_STATE_CONNECT_ING = 3;

    /**
     * connect finish
     */
    public static final int SDK_STATE_CONNECT_FINISH = 4;

    /**
     * other status
     */
    public static final int SDK_STATE_OTHER_STATUS = 5;

}
