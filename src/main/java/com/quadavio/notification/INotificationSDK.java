package com.quadavio.notification;

import android.content.Context;

import com.quadavio.notification.callback.NotificationMessageCallback;

import java.util.HashMap;

/**
 * Implemented by NotificationSDKImpl. The int results are 0 on success or a negative code for
 * rejected input or state, as that class returns.
 */
public interface INotificationSDK {

    /**
     * 设置SDK环境
     * @param env 需要设置的环境
     */
    void setEnvironment(String env);

    /**
     * 初始化SDK
     * @param region 不同区。cn-大陆；sg-新加坡
     * @return SDK初始化状态
     */
    int init(Context context, String region);


    /**
     * 订阅
     * @param appCode 应用编号
     * @param type 推送类型
     * @param filter 过滤器
     * @param authType 鉴权类型
     * @param token 鉴权token
     * @param callback 消息回调
     * @return 错误码
     */
    int subscribe(String appCode, String type, HashMap<String, Object> filter, int authType, String token, NotificationMessageCallback callback);

    /**
     * 取消订阅
     * @param appCode 应用编号
     * @param type 推送类型
     * @return 错误码
     */
    int unSubscribe(String appCode, String type);
}
