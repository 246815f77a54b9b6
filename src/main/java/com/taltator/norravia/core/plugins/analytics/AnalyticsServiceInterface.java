package com.taltator.norravia.core.plugins.analytics;

import com.taltator.norravia.core.model.TaltatorLogEventCommonPay;

/**
 * Event hooks an analytics service implements. IAnalyticsComponent declares most of the same calls
 * and adds lifecycle, consent, device id and order-failure calls.
 */
public interface AnalyticsServiceInterface {
    void init();

    /**
     * The same pay model type is also passed to the pay intention and pay canceled events.
     */
    void purchase(String str, String str2, String str3, String str4, boolean z, TaltatorLogEventCommonPay taltatorLogEventCommonPay);

    void retention_2d(String str);

    void retention_7d(String str);

    void role_info_upload();

    void eventUpload(String str, String str2);

    void yostarsdk_behavior_check(String str, String str2, String str3, String str4);

    void ysdk_err(String str);

    void ysdk_init();

    void ysdk_user_login(String str, String str2, String str3);

    void create(String str, String str2, String str3);

    void ysdk_user_pay_intention(TaltatorLogEventCommonPay taltatorLogEventCommonPay);

    void ysdk_user_pay_canceled(TaltatorLogEventCommonPay taltatorLogEventCommonPay);

    void yostarsdk_user_paid_level(String str);

    void ysdk_user_share(String str, String str2, String str3);

    void ysdk_account_bind(String str);

    void ysdk_del_account(String str);

    void ysdk_del_account_intention();

    void ysdk_cancle_del_account(String str);

    void ysdk_user_switch_account();

    void ysdk_user_share_intention(String str, String str2);

    void ysdk_user_open_survey(String str);

    void ysdk_user_open_review();
}
