/*
 * Builds the result maps sent to Unity. Each public method fixes one notify name for METHOD and
 * delegates to build, which also fills R_MSG with the SDK's text for the code. Pay and push
 * results start at code 0, so callers report failures by overwriting R_CODE and R_MSG, as
 * PayComponent.report does.
 */
package com.taltator.norravia.core.utils;

import com.taltator.norravia.core.TaltaTorSDK;
import com.taltator.norravia.core.config.GameApplication;

import java.util.HashMap;

/**
 * Result maps for Unity: METHOD names the kind of result, R_CODE is 0 on success, R_MSG its
 * message; callers add the data keys.
 */
public class ToUnityResult {

    /**
     * Returns a new map on each call, so callers can add their data keys without touching other
     * results.
     */
    private static HashMap<String, Object> build(String method, int code) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", method);
        result.put("R_CODE", code);
        // The message is looked up through the application context, so no activity is needed.
        result.put("R_MSG", TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code));
        return result;
    }

    public static HashMap<String, Object> buildInitResult(int code) {
        return build("OnInitNotify", code);
    }

    public static HashMap<String, Object> buildLoginResult(int code) {
        return build("OnLoginNotify", code);
    }

    public static HashMap<String, Object> buildPayResult() {
        return build("OnPayNotify", 0);
    }

    public static HashMap<String, Object> buildPushResult() {
        return build("OnPushNotify", 0);
    }

    public static HashMap<String, Object> buildAgreementResult(int code) {
        return build("OnAgreementNotify", code);
    }

    public static HashMap<String, Object> buildSkuDetailsResult(int code) {
        return build("OnSkuDetailsNotify", code);
    }

    public static HashMap<String, Object> buildTextLegalityResult(int code) {
        return build("OnTextLegalityNotify", code);
    }

    public static HashMap<String, Object> buildTrackingIdResult(int code) {
        return build("OnTrackingIdNotify", code);
    }
}
