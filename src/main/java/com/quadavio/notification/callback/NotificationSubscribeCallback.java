package com.quadavio.notification.callback;

/**
 * 订阅消息的监听
 */
public interface NotificationSubscribeCallback {

    /**
     * 订阅失败或者解订阅成功
     */
    void onSubscribeResult(int code, String traceId, String msg);

    /**
     * 接收服务器推送的消息
     *
     * @param content 自定义消息内容，推送消息objects中的内容 (字符串)
     */
    void onMessage(String content);
}
