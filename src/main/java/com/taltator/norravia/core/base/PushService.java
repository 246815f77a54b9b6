/*
 * Sends push status reports and device registration to the current area's push server, using the
 * NetManager.post overload that takes a base URL. pushUrl reads that URL from SdkConfig on every
 * call, so it follows a change of area. Before any area config is set, it passes null as the base.
 */
package com.taltator.norravia.core.base;

import com.google.gson.reflect.TypeToken;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.model.PushCallbackEntity;
import com.taltator.norravia.core.net.CallBack;
import com.taltator.norravia.core.net.NetManager;

import java.util.HashMap;

/**
 * Push reports to the area's push endpoint (Push_Sdk_Url).
 */
public class PushService {

    private static String pushUrl() {
        return SdkConfig.getCurrentAssetConfig() == null ? null : SdkConfig.getCurrentAssetConfig().getPush_Sdk_Url();
    }

    /**
     * 上报push状态(1:收到,2:点击)
     */
    public void pushCallBack(String pid, int notificationId, int status, CallBack<PushCallbackEntity> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("push_pid", pid);
        params.put("notification_id", notificationId);
        params.put("status", status);
        NetManager.post(pushUrl(), "/push/callback", params, PushCallbackEntity.class, callBack);
    }

    /**
     * push commit: registers this device for pushes
     */
    public void pushCommit(CallBack<HashMap<String, Object>> callBack) {
        // The commit body is an empty parameter map, and the reply is parsed as a generic map.
        NetManager.post(pushUrl(), "/push/commit", new HashMap<>(), new TypeToken<HashMap<String, Object>>() { }.getType(), callBack);
    }
}
