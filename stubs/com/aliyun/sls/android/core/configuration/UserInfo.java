/*
 * Stand-in for Aliyun SLS's user info (see SLSAndroid): extension fields that tag each result.
 */
package com.aliyun.sls.android.core.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserInfo {
    public final Map<String, String> ext = new LinkedHashMap<>();

    public void addExt(String key, String value) {
        ext.put(key, value);
    }
}
