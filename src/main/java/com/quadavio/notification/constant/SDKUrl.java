package com.quadavio.notification.constant;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * WebSocket address of the notification server for the current SDKEnv environment, read from the
 * setting sdk_url.properties beside this class (one key per environment).
 */
public class SDKUrl {

    private final Properties mUrls = new Properties();

    private SDKUrl() {
        try (InputStream in = SDKUrl.class.getResourceAsStream("sdk_url.properties")) {
            if (in != null) {
                mUrls.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static SDKUrl getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SDKUrl INSTANCE = new SDKUrl();
    }

    public String getRemoteUrl() {
        String env = SDKEnv.getInstance().getEnvironment();
        return mUrls.getProperty(TextUtils.isEmpty(env) ? "prod" : env, mUrls.getProperty("prod"));
    }
}
