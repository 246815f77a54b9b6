/*
 * A serializable holder of three strings: an app code, a filter tag and a message type. The
 * getters and setters do no checks, so each value may be null.
 */
package com.quadavio.notification.constant;

import java.io.Serializable;

/**
 * Message
 */
public class SDKMessage implements Serializable {
    private String mAppCode;// 分发的AppCode
    private String mFilters;// 过滤的TAG
    private String mType;// 订阅或取消的消息类型

    public String getAppCode() {
        return mAppCode;
    }

    public void setAppCode(String appCode) {
        this.mAppCode = appCode;
    }

    public String getFilters() {
        return mFilters;
    }

    public void setFilters(String filters) {
        this.mFilters = filters;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
