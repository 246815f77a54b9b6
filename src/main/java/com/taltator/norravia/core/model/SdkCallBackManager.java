package com.taltator.norravia.core.model;

import com.taltator.norravia.core.TaltaTorSDK;

/**
 * Holds the callback that TaltaTorSDK.setCallBack stored; every asynchronous result goes to it.
 */
public class SdkCallBackManager {
    private static TaltaTorSDK.SdkCallBack callBack;

    public static TaltaTorSDK.SdkCallBack getCallBack() {
        return callBack;
    }

    public static void setCallBack(TaltaTorSDK.SdkCallBack sdkCallBack) {
        callBack = sdkCallBack;
    }
}
