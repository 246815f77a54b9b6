package com.quadavio.notification;

import android.content.Context;

import com.quadavio.notification.callback.NotificationMessageCallback;
import com.quadavio.notification.constant.SDKCode;
import com.quadavio.notification.utils.EventLogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知中心
 */
public class NotificationSDK {

    /**
     * Private so the only instance is the one held by Holder.
     */
    private NotificationSDK() { }

    /**
     * 单例
     * @return 返回类实例
     */
    public static NotificationSDK getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and class
     * initialization makes that thread-safe.
     */
    private static class Holder {
        private static final NotificationSDK INSTANCE = new NotificationSDK();
    }

    /**
     * 清理SDK缓存
     */
    public void clean() {
        NotificationSDKImpl.getInstance().clean();
    }

    /**
     * 返回SDK初始化状态
     * @return 初始化状态
     */
    public boolean getInitStatus() {
        return NotificationSDKImpl.getInstance().getInitStatus();
    }

    /**
     * 初始化
     * @param context 上下文
     * @param region 区域。cn-大陆区；sg-海外区
     * @return 错误码
     */
    public int init(Context context, String region) {
        // Returns 0, -100 for a region other than cn or sg, or -201 if already initialized.
        return NotificationSDKImpl.getInstance().init(context, region);
    }

    /**
     * 设置SDK的环境
     * @param env 需要切换的环境
     */
    public void setEnvironment(String env){
        NotificationSDKImpl.getInstance().setEnvironment(env);
    }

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
    public int subscribe(String appCode, String type, HashMap<String, Object> filter, int authType, String token, NotificationMessageCallback callback) {
        // Only rejected calls are tracked here. Results of accepted requests are tracked in
        // NotificationSDKImpl.onSubscribe.
        int errorCode = NotificationSDKImpl.getInstance().subscribe(appCode, type, filter, authType, token, callback);
        if (errorCode != SDKCode.SDK_CODE_SUCCESS) {
            HashMap<String, Object> hashMap =  new HashMap<>();
            hashMap.put("state", errorCode);
            hashMap.put("msg", "");
            hashMap.put("app_code", appCode);
            hashMap.put("type", type);
            // Filters are flattened into a JSON string for the event. If a value is rejected, the
            // entries added before it are still logged. No filter logs "{}".
            JSONObject jsonObject = new JSONObject();
            try {
                if (filter != null) {
                    for (Map.Entry<String, Object> entry : filter.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            hashMap.put("filters", jsonObject.toString());
            EventLogManager.getInstance().track("subscribe", hashMap);
        }
        return errorCode;
    }

    /**
     * 取消订阅
     * @param appCode 应用编号
     * @param type 推送类型
     * @return 错误码
     */
    public int unSubscribe(String appCode, String type) {
        // Same failure tracking as subscribe, without filters.
        int errorCode = NotificationSDKImpl.getInstance().unSubscribe(appCode, type);
        if (errorCode != SDKCode.SDK_CODE_SUCCESS) {
            HashMap<String, Object> hashMap =  new HashMap<>();
            hashMap.put("state", errorCode);
            hashMap.put("msg", "");
            hashMap.put("app_code", appCode);
            hashMap.put("type", type);
            EventLogManager.getInstance().track("unsubscribe", hashMap);
        }
        return errorCode;
    }
}
