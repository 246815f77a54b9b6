/*
 * Process-wide holder of the environment name, created lazily by the holder-class idiom. Both
 * accessors are synchronized, and setting null stores "".
 */
package com.quadavio.notification.constant;

/**
 * SDK environment; an empty environment is "prod".
 */
public class SDKEnv {

    private String mEnvironment = "";

    private SDKEnv() {
    }

    public static SDKEnv getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SDKEnv INSTANCE = new SDKEnv();
    }

    public synchronized void setEnvironment(String env) {
        this.mEnvironment = env == null ? "" : env;
    }

    public synchronized String getEnvironment() {
        return mEnvironment;
    }
}
