/*
 * Stand-in for the U8 SDK framework (the channel SDK host, not rebuilt here); see U8SDK.
 */
package com.u8.sdk.base;

import com.u8.sdk.ProductQueryResult;
import com.u8.sdk.U8Order;
import com.u8.sdk.verify.UToken;

import java.util.List;

public interface IU8SDKListener {
    void onResult(int code, String msg);

    void onSinglePayResult(int code, U8Order order);

    void onProductQueryResult(List<ProductQueryResult> list);

    void onLoginResult(String result);

    void onSwitchAccount(String accountInfo);

    void onSwitchAccount();

    void onLogout();

    void onAuthResult(UToken authResult);
}
