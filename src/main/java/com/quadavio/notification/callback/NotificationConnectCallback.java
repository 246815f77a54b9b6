package com.quadavio.notification.callback;

/**
 * 建立连接的监听
 */
public interface NotificationConnectCallback {

    /**
     * 连接正常
     */
    void onConnectSuccess();

    /**
     * 连接断开
     */
    void onClose();
}
