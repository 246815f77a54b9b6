/*
 * Stand-in for Aliyun SLS's Android SDK entry (a native SDK that cannot run here): keeps the
 * credentials and user info it is given; network diagnosis runs through NetworkDiagnosis.
 */
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;

public class SLSAndroid {
    private static Credentials credentials;
    private static Configuration configuration;

    public interface OptionConfiguration {
        void onConfiguration(Configuration configuration);
    }

    public static void initialize(Context context, Credentials credentials, OptionConfiguration option) {
        SLSAndroid.credentials = credentials;
        configuration = new Configuration();
        option.onConfiguration(configuration);
    }

    public static void setCredentials(Credentials credentials) {
        SLSAndroid.credentials = credentials;
    }

    public static void setUserInfo(UserInfo userInfo) {
        if (configuration != null) {
            configuration.userInfo = userInfo;
        }
    }

    /** The user info that results are tagged with. */
    public static UserInfo getUserInfo() {
        return configuration == null ? null : configuration.userInfo;
    }
}
