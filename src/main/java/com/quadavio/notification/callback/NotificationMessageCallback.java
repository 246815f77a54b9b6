package com.quadavio.notification.callback;

/**
 * 消息监听的回调
 */
public interface NotificationMessageCallback {

    /**
     * 接收服务器推送的消息
     *
     * @param content 自定义消息内容，推送消息objects中的内容(字符串)
     */
    void onMessage(String content);
}
