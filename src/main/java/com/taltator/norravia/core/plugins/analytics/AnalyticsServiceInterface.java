/*
 * Declares the analytics events the SDK can report, covering startup, purchase results and payment
 * intent or cancellation, 2-day and 7-day retention, login, role creation, account binding,
 * switching and deletion, sharing, surveys and reviews, plus a generic named event with a JSON
 * payload. No implementation is shown here, so what each call sends, and where, is up to the
 * implementing class.
 */
package com.taltator.norravia.core.plugins.analytics;

import com.taltator.norravia.core.model.TaltatorLogEventCommonPay;

public interface AnalyticsServiceInterface {
    void init();

    /**
     * The four leading strings are unnamed; the success flag and the pay record describe the
     * outcome of a single payment.
     */
    void purchase(String str, String str2, String str3, String str4, boolean isSuccess, TaltatorLogEventCommonPay taltatorLogEventCommonPay);

    void retention_2d(String channelUid);

    void retention_7d(String channelUid);

    void role_info_upload();

    /**
     * Generic escape hatch: any event name with its payload already serialised to a JSON string.
     */
    void eventUpload(String eventName, String json);

    void yostarsdk_behavior_check(String str, String str2, String str3, String str4);

    void ysdk_err(String error);

    void ysdk_init();

    void ysdk_user_login(String uid, String channelUid, String authType);

    void create(String appId, String channelUid, String roleId);

    void ysdk_user_pay_intention(TaltatorLogEventCommonPay taltatorLogEventCommonPay);

    void ysdk_user_pay_canceled(TaltatorLogEventCommonPay taltatorLogEventCommonPay);

    void yostarsdk_user_paid_level(String level);

    void ysdk_user_share(String type, String channel, String result);

    void ysdk_account_bind(String type);

    void ysdk_del_account(String channelUid);

    void ysdk_del_account_intention();

    void ysdk_cancle_del_account(String channelUid);

    void ysdk_user_switch_account();

    void ysdk_user_share_intention(String type, String content);

    void ysdk_user_open_survey(String type);

    void ysdk_user_open_review();
}
