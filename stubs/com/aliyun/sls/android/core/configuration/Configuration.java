/*
 * Stand-in for Aliyun SLS's configuration (see SLSAndroid): the options NetCheckComponent sets.
 */
package com.aliyun.sls.android.core.configuration;

public class Configuration {
    public boolean enableNetworkDiagnosis;
    public UserInfo userInfo;
}
