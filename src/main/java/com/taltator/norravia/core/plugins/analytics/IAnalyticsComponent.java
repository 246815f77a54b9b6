/*
 * Component-side analytics contract that mirrors most events of AnalyticsServiceInterface with the
 * same parameters, and adds a lifecycle and a few extras. initPlugin and release bracket the
 * component's use. setAdjustConsentMode passes a consent flag to the analytics backend.
 * getDeviceId hands its result back through a ResaultCallback rather than a return value.
 * ysdk_confirm_order_failed reports an order that could not be confirmed, using its order id,
 * transaction id and order data.
 */
package com.taltator.norravia.core.plugins.analytics;

import com.taltator.norravia.core.model.TaltatorLogEventCommonPay;
import com.taltator.norravia.core.plugins.callback.ResaultCallback;

public interface IAnalyticsComponent {
    void initPlugin();

    void release();

    void setAdjustConsentMode(boolean consent);

    /**
     * Asynchronous: the id arrives through the callback, so callers must not expect it on return.
     */
    void getDeviceId(ResaultCallback callback);

    void ysdk_init();

    /**
     * Reports an order that could not be confirmed, identified by both the order id and the
     * transaction id.
     */
    void ysdk_confirm_order_failed(String orderId, String transId, String orderData);

    void ysdk_err(String error);

    void yostarsdk_behavior_check(String str, String str2, String str3, String str4);

    void eventUpload(String eventName, String json);

    void purchase(String s, String s1, String s2, String s3, boolean isSuccess, TaltatorLogEventCommonPay taltatorLogEventCommonPay);

    void yostarsdk_user_paid_level(String level);

    void ysdk_user_pay_intention(TaltatorLogEventCommonPay taltatorLogEventCommonPay);

    void ysdk_user_pay_canceled(TaltatorLogEventCommonPay taltatorLogEventCommonPay);

    void ysdk_user_share(String type, String channel, String result);

    void ysdk_user_login(String uid, String channelUid, String authType);

    void ysdk_account_bind(String type);

    void ysdk_del_account(String channelUid);

    void ysdk_del_account_intention();

    void ysdk_cancle_del_account(String channelUid);

    void ysdk_user_switch_account();

    void ysdk_user_share_intention(String type, String content);

    void create(String appId, String channelUid, String roleId);


    void role_info_upload();

    void ysdk_user_open_survey(String type);

    void ysdk_user_open_review();

    void retention_2d(String channelUid);

    void retention_7d(String channelUid);
}
