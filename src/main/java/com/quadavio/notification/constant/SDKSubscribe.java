/*
 * Holds one subscribe or unsubscribe request and turns it into the JSON body that HttpApi
 * Base64-encodes into the data field of its envelope. The subscribe body carries app code, type,
 * sequence, token, auth type and the filter object, while the unsubscribe body carries only app
 * code and type. The trace id is in neither body, because HttpApi puts it in the envelope itself.
 */
package com.quadavio.notification.constant;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据封装类
 */
public class SDKSubscribe implements Serializable {
    private String mTraceId;// 传递给服务器使用
    private String mAppCode;// 分发的AppCode
    private String mToken;// 验证的Token(后台生成RSA)
    private long mSequence;// 订阅请求序号
    private int mAuthType;// 验证方式，API/Bearer
    private JSONObject mFilter;// 过滤的TAG(当前填写默认TAG “ALL”)
    private String mType;// 订阅或取消的消息类型

    public String getTraceId() {
        return mTraceId;
    }

    public void setTraceId(String traceId) {
        this.mTraceId = traceId;
    }

    public String getAppCode() {
        return mAppCode;
    }

    public void setAppCode(String appCode) {
        this.mAppCode = appCode;
    }

    public long getSequence() {
        return mSequence;
    }

    public void setSequence(long sequence) {
        this.mSequence = sequence;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public int getAuthType() {
        return mAuthType;
    }

    public void setAuthType(int authType) {
        this.mAuthType = authType;
    }

    public JSONObject getFilter() {
        return mFilter;
    }

    /**
     * 设置 filter 标签
     *
     * @param filter 标签
     */
    public void setFilter(HashMap<String, Object> filter) {
        // Copies the map's entries into a new JSONObject. A null map gives an empty one.
        // If put throws, entries copied before it stay and mFilter is still replaced.
        JSONObject jsonObject = new JSONObject();
        try {
            if (filter != null) {
                for (Map.Entry<String, Object> map : filter.entrySet()) {
                    jsonObject.put(map.getKey(), map.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.mFilter = jsonObject;
    }

    public String getType() {
        return mType;
    }

    /**
     * 1-订阅 2-取消订阅
     *
     * @param type type type
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * Joins app code and type with no separator, so app code "demo" with type "1" gives "demo1". A
     * null field becomes the text "null".
     */
    public String getKey() {
        return this.mAppCode + this.mType;
    }

    /**
     * 请求订阅体的Json
     *
     * @return json
     */
    public String toSubscribeJson() {
        // Stays the empty string if any put throws, so callers get "" rather than partial JSON.
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SDKConst.SDK_KEY_APP_CODE, this.mAppCode);
            jsonObject.put(SDKConst.SDK_KEY_TYPE, this.mType);
            jsonObject.put(SDKConst.SDK_KEY_SEQUENCE, this.mSequence);
            jsonObject.put(SDKConst.SDK_KEY_TOKEN, this.mToken);
            jsonObject.put(SDKConst.SDK_KEY_AUTH_TYPE, this.mAuthType);
            // Uses the literal key "filter". getFilter is null until setFilter has run, and
            // JSONObject.put with a null value removes the key, so in that case the body has no
            // filter entry.
            jsonObject.put("filter", this.getFilter());
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 请求取消订阅体的Json
     *
     * @return json
     */
    public String toUnsubscribeJson() {
        // Sequence, token, auth type and filter are left out of the unsubscribe body.
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SDKConst.SDK_KEY_APP_CODE, this.mAppCode);
            jsonObject.put(SDKConst.SDK_KEY_TYPE, this.mType);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
