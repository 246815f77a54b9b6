/*
 * Runs each purchase as a chain of asynchronous callbacks. order first asks the third channel's
 * beforePay, then posts the user's uid, token and extra data to the SDK server, and hands the
 * order map on only when the server succeeds. storePay continues into a fresh BillingClient that
 * connects, queries the product and launches the purchase flow, while onlinePay reads the server's
 * status directly. Outcomes go through report, which overwrites the code and message of a pay
 * result and sends it to SdkCallBackManager's callback; querySkuDetails uses its own client and
 * reports product details instead.
 */
package com.taltator.norravia.plugins.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.reflect.TypeToken;
import com.taltator.norravia.core.TaltaTorSDK;
import com.taltator.norravia.core.config.GameApplication;
import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.model.SdkCallBackManager;
import com.taltator.norravia.core.net.CallBack;
import com.taltator.norravia.core.net.NetManager;
import com.taltator.norravia.core.net.ResponseMod;
import com.taltator.norravia.core.utils.ToUnityResult;
import com.taltator.norravia.plugins.pay.model.OrderPayLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Payments: the area's channel step before pay, an order on the SDK server, then Google Play
 * Billing for store products or the server's online payment. Every end reports one pay result.
 */
public class PayComponent {
    /**
     * Pay code for a purchase that did not complete: a failed billing setup, a failed product
     * query or launch, a non-OK or empty purchase update, or an online order whose status is not
     * paid.
     */
    public static final int CODE_UNPAID = 200301;
    /**
     * Product-detail code used whenever the billing response is not OK; the raw billing code goes
     * alongside it.
     */
    public static final int CODE_STORE_UNAVAILABLE = 200302;

    /**
     * Starts from a code-0 pay result and overwrites R_CODE and R_MSG. A null msg, for example
     * from a server refusal that carries no message, is replaced by the SDK's own text for the
     * code.
     */
    private static void report(int code, String msg, String extraData, String orderId) {
        HashMap<String, Object> result = ToUnityResult.buildPayResult();
        result.put("R_CODE", code);
        result.put("R_MSG", msg != null ? msg : TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code));
        result.put("EXTRA_DATA", extraData);
        // Empty text when the failure came before the server created an order.
        result.put("ORDER_ID", orderId);
        SdkCallBackManager.getCallBack().onCallBack(result);
    }

    private static void reportUnpaid(String extraData, String orderId) {
        report(CODE_UNPAID, null, extraData, orderId);
    }

    private interface OnOrder {
        void onOrder(HashMap<String, Object> order);
    }

    /**
     * The channel's step before pay, then an order on the SDK server (path, with the order's values);
     * the server's order goes on to onOrder, a refusal is reported.
     */
    private static void order(Activity activity, final String path, final HashMap<String, Object> params, final String extraData,
                              final OnOrder onOrder) {
        // The channel must agree before any server call is made; its reply data is not used.
        TaltaTorSDK.getThirdChannel(activity).beforePay(extraData, new CallBack<HashMap<String, Object>>() {
            @Override
            public void onSuccess(ResponseMod<HashMap<String, Object>> ignored) {
                // Assumes a logged-in user; uid and token are read when the channel answers, not
                // when pay was requested.
                UserConfig user = UserConfig.getCurrentUser();
                // These puts change the caller's own map, and any caller key named uid, token or
                // extra is overwritten.
                params.put("uid", user.loginUid);
                params.put("token", user.loginToken);
                params.put("extra", extraData);
                // The reply is parsed as a plain string-keyed map, which the continuations read by
                // key.
                NetManager.post(path, params, new TypeToken<HashMap<String, Object>>() { }.getType(), new CallBack<HashMap<String, Object>>() {
                    @Override
                    public void onSuccess(ResponseMod<HashMap<String, Object>> responseMod) {
                        onOrder.onOrder(responseMod.data);
                    }

                    @Override
                    public void onFail(ResponseMod<HashMap<String, Object>> responseMod) {
                        report(responseMod.code, responseMod.msg, extraData, "");
                    }
                });
            }

            @Override
            public void onFail(ResponseMod<HashMap<String, Object>> responseMod) {
                // A refused channel step ends the payment without contacting the server.
                report(responseMod.code, responseMod.msg, extraData, "");
            }
        });
    }

    /**
     * A store product: order, then Google Play Billing with the order id hash as the account tag.
     */
    public static void storePay(final Activity activity, final String productId, String serverTag, final String extraData) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("server_tag", serverTag);
        order(activity, "/order/create", params, extraData, new OnOrder() {
            @Override
            public void onOrder(HashMap<String, Object> order) {
                // String.valueOf turns a missing order_id into the text "null" instead of failing.
                launchBilling(activity, new OrderPayLoad(productId, productId, String.valueOf(order.get("order_id")), extraData));
            }
        });
    }

    private static void launchBilling(final Activity activity, final OrderPayLoad payLoad) {
        // A new client for each purchase; its listener is where the outcome of a launched purchase
        // is reported.
        final BillingClient client = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Paid needs an OK code plus at least one purchase; for example, a user cancel or
                // an OK with an empty list both report CODE_UNPAID.
                boolean paid = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty();
                report(paid ? 0 : CODE_UNPAID, null, payLoad.getExtra(), payLoad.getOrderId());
            }
        }).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult setup) {
                // A failed connection ends the payment as unpaid but still reports the server's
                // order id.
                if (setup.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    reportUnpaid(payLoad.getExtra(), payLoad.getOrderId());
                    return;
                }
                ArrayList<String> skus = new ArrayList<>();
                skus.add(payLoad.getSkuId());
                // Only this one SKU is queried, as an in-app product type.
                client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                                // The short-circuit order matters: details.get(0) and the launch
                                // run only when the query was OK and not empty, and any of the
                                // three failures reports unpaid once. A successful launch reports
                                // nothing here; onPurchasesUpdated gives the result.
                                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()
                                        || client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0))
                                        .setObfuscatedAccountId(payLoad.getOrderIdHash()).build()).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    reportUnpaid(payLoad.getExtra(), payLoad.getOrderId());
                                }
                            }
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * An online order with the given values; the server answers its payment state.
     */
    public static void onlinePay(Activity activity, HashMap<String, Object> params, final String extraData) {
        // There is no billing step: the server's order reply alone decides the result.
        order(activity, "/order/online", params, extraData, new OnOrder() {
            @Override
            public void onOrder(HashMap<String, Object> order) {
                // Only the exact text "paid" counts; any other status, or none, gives CODE_UNPAID
                // with the server's order id.
                boolean paid = "paid".equals(order.get("status"));
                report(paid ? 0 : CODE_UNPAID, null, extraData, String.valueOf(order.get("order_id")));
            }
        });
    }

    /**
     * Billing's details of the products: SKU_DETAILS (their JSON), BILLING_CODE and BILLING_MSG.
     */
    public static void querySkuDetails(Activity activity, final ArrayList<String> productIds) {
        // The listener is empty because this client only queries and never launches a purchase.
        final BillingClient client = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            }
        }).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult setup) {
                if (setup.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // A failed setup still reports, with an empty list and the setup's own code
                    // and message.
                    reportSkuDetails(setup, new ArrayList<SkuDetails>());
                    return;
                }
                client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.INAPP).build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                                reportSkuDetails(result, details);
                                // The client is closed once the answer has been reported.
                                client.endConnection();
                            }
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * The code follows billingResult alone, and SKU_DETAILS holds each detail's original JSON
     * string; for example, an OK answer with one detail gives code 0 and a one-element list.
     */
    private static void reportSkuDetails(BillingResult billingResult, List<SkuDetails> details) {
        boolean ok = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        HashMap<String, Object> result = ToUnityResult.buildSkuDetailsResult(ok ? 0 : CODE_STORE_UNAVAILABLE);
        ArrayList<String> json = new ArrayList<>();
        for (SkuDetails detail : details) {
            json.add(detail.getOriginalJson());
        }
        result.put("SKU_DETAILS", json);
        // The raw billing code and debug message keep apart the reasons that all map to
        // CODE_STORE_UNAVAILABLE.
        result.put("BILLING_CODE", billingResult.getResponseCode());
        result.put("BILLING_MSG", billingResult.getDebugMessage());
        SdkCallBackManager.getCallBack().onCallBack(result);
    }
}
