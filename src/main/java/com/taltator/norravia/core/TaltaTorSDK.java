/*
 * Static entry to the Taltator SDK for the game. init reads SDKConfigSetting.json from assets and
 * picks the entry for the requested area, then posts /app/config. Only success sets isInit,
 * delivers any push click cached earlier and hands push data to PushComponent. Results travel as
 * maps from ToUnityResult to the single callback kept by SdkCallBackManager, and are dropped while
 * none is set. Other methods open login, agreement and web-page screens, delegate payments to
 * PayComponent, or post to the SDK server. The page methods and showAiHelp read the area config,
 * so they need an init that found the area.
 */
package com.taltator.norravia.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.taltator.norravia.core.config.GMOPayMethod;
import com.taltator.norravia.core.config.PaymentMode;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.fragment.AbsFragment;
import com.taltator.norravia.core.fragment.AgreementBaseFragment;
import com.taltator.norravia.core.fragment.BackgroundAct;
import com.taltator.norravia.core.fragment.LoginActivity;
import com.taltator.norravia.core.fragment.LoginAutoFragment;
import com.taltator.norravia.core.fragment.LoginQuickFragment;
import com.taltator.norravia.core.fragment.OnLRClickCallBack;
import com.taltator.norravia.core.fragment.WebPageFragment;
import com.taltator.norravia.core.model.AppConfigEntity;
import com.taltator.norravia.core.model.AssetConfigEntity;
import com.taltator.norravia.core.model.PushResaultEntity;
import com.taltator.norravia.core.model.SdkCallBackManager;
import com.taltator.norravia.core.net.CallBack;
import com.taltator.norravia.core.net.NetManager;
import com.taltator.norravia.core.net.ResponseMod;
import com.taltator.norravia.core.plugins.net.NetCheckComponent;
import com.taltator.norravia.core.plugins.push.PushComponent;
import com.taltator.norravia.core.plugins.share.BaseShareContent;
import com.taltator.norravia.core.plugins.third.BaseThirdChannel;
import com.taltator.norravia.core.plugins.third.channel.ThirdChannelJp;
import com.taltator.norravia.core.plugins.third.channel.ThirdChannelKr;
import com.taltator.norravia.core.utils.DeviceUtils;
import com.taltator.norravia.core.utils.GsonUtils;
import com.taltator.norravia.core.utils.LogUtil;
import com.taltator.norravia.core.utils.ToUnityResult;
import com.taltator.norravia.plugins.pay.PayComponent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Taltator SDK's entry: every asynchronous result reaches the callback given to setCallBack.
 */
public class TaltaTorSDK {
    /**
     * Init result code when SDKConfigSetting.json has no usable entry for the requested area or
     * did not parse into a config.
     */
    public static final int CODE_AREA_NOT_CONFIGURED = 100002;

    /**
     * Becomes true only when /app/config succeeds, and false when the area is missing; a failed
     * request leaves it as it was.
     */
    private static boolean isInit = false;
    /**
     * Code-to-message table filled once by queryErrorMsg and guarded by that method's
     * synchronized.
     */
    private static HashMap<String, String> errorMsgs;

    public interface SdkCallBack {
        void onCallBack(HashMap<String, Object> stringObjectHashMap);
    }

    public static void setCallBack(SdkCallBack callBack) {
        SdkCallBackManager.setCallBack(callBack);
    }

    public static boolean isInit() {
        return isInit;
    }

    /**
     * With no callback set, the result is discarded; nothing is queued for later.
     */
    private static void callBack(HashMap<String, Object> result) {
        if (SdkCallBackManager.getCallBack() != null) {
            SdkCallBackManager.getCallBack().onCallBack(result);
        }
    }

    /**
     * Reads SDKConfigSetting.json, selects the area, fetches the app config; then delivers a push
     * click that came before init and commits push.
     */
    public static void init(Activity activity, String payStoreId, String area, String pid, String gameServerUrl) {
        LogUtil.d("init store:" + payStoreId + " area:" + area + " game server:" + gameServerUrl);
        SdkConfig.setPayStoreId(payStoreId);
        SdkConfig.setSdkPid(pid);
        AssetConfigEntity assetConfig = GsonUtils.gsonToBean(readAsset(activity, "SDKConfigSetting.json"), AssetConfigEntity.class);
        AssetConfigEntity.RegionsBean.AreaBean areaBean = null;
        if (assetConfig != null && assetConfig.getRegions() != null) {
            AssetConfigEntity.RegionsBean regions = assetConfig.getRegions();
            // areas[i] and beans[i] are parallel arrays in the same en, jp, kr, mn, tw order, so a
            // matching name selects its own bean.
            String[] areas = {AssetConfigEntity.ASSET_AREA_EN, AssetConfigEntity.ASSET_AREA_JP, AssetConfigEntity.ASSET_AREA_KR,
                    AssetConfigEntity.ASSET_AREA_MN, AssetConfigEntity.ASSET_AREA_TW};
            AssetConfigEntity.RegionsBean.AreaBean[] beans = {regions.getEn(), regions.getJp(), regions.getKr(), regions.getMn(), regions.getTw()};
            for (int i = 0; i < areas.length; i++) {
                // The requested area is compared ignoring case, and an area with no entry in the
                // file is skipped as if absent.
                if (areas[i].equalsIgnoreCase(area) && beans[i] != null) {
                    AssetConfigEntity.CURRENT_AREA = areas[i];
                    areaBean = beans[i];
                }
            }
        }
        // Stored even when null, so an init with an unknown area clears the config a previous init
        // chose.
        SdkConfig.setCurrentAssetConfig(areaBean);
        if (areaBean == null) {
            isInit = false;
            // No request is made; the game receives the init result with code 100002 straight
            // away.
            callBack(ToUnityResult.buildInitResult(CODE_AREA_NOT_CONFIGURED));
            return;
        }
        NetManager.post("/app/config", new HashMap<>(), AppConfigEntity.class, new CallBack<AppConfigEntity>() {
            @Override
            public void onSuccess(ResponseMod<AppConfigEntity> responseMod) {
                SdkConfig.setAppConfig(responseMod.data);
                // isInit is set before the result is sent, so a handler calling isInit() during
                // the callback sees true.
                isInit = true;
                callBack(ToUnityResult.buildInitResult(0));
                // A push click that arrived before init is kept as JSON in SdkConfig. It is
                // cleared before delivery, so it reaches the game once, and always after the init
                // result.
                PushResaultEntity cachedClick = GsonUtils.gsonToBean(SdkConfig.getPushExtra(), PushResaultEntity.class);
                if (cachedClick != null) {
                    SdkConfig.setPushExtra("");
                    HashMap<String, Object> result = ToUnityResult.buildPushResult();
                    result.put("NOTIFICATION_ID", cachedClick.getNotificationID());
                    result.put("EXTRA", cachedClick.getExtra());
                    callBack(result);
                }
                PushComponent.getInstance().onPushCallBack(SdkConfig.getPushNotifications());
                PushComponent.getInstance().onPushCommit();
            }

            @Override
            public void onFail(ResponseMod<AppConfigEntity> responseMod) {
                // On failure, the init result carries the server's code plus its message under
                // R_MSG; isInit is not changed.
                HashMap<String, Object> result = ToUnityResult.buildInitResult(responseMod.code);
                result.put("R_MSG", responseMod.msg);
                callBack(result);
            }
        });
    }

    /**
     * The channel of the current area: Jp and Kr have their own, the others the defaults.
     */
    public static BaseThirdChannel getThirdChannel(Activity activity) {
        // Uses the area chosen by the last init. Any other area, or no init yet, gets the base
        // channel.
        if (AssetConfigEntity.ASSET_AREA_JP.equals(AssetConfigEntity.CURRENT_AREA)) {
            return new ThirdChannelJp(activity);
        } else if (AssetConfigEntity.ASSET_AREA_KR.equals(AssetConfigEntity.CURRENT_AREA)) {
            return new ThirdChannelKr(activity);
        }
        return new BaseThirdChannel(activity);
    }

    /**
     * Opens the login screen: automatic login for a cached user, else quick login.
     */
    public static void login(Activity activity) {
        LoginActivity.isDestroyCallBcak = true;
        // checkUserCacheExist is true when the current user is logged in, which picks automatic
        // login; otherwise quick login opens.
        LoginActivity.showFragment(activity, checkUserCacheExist(activity) ? new LoginAutoFragment() : new LoginQuickFragment());
    }

    /**
     * Signs the current user out (a local guest for good) and opens quick login.
     */
    public static void showSwitchAccount(Activity activity) {
        UserConfig user = UserConfig.getCurrentUser();
        // A local guest loses both the guest account and the current login; any other user loses
        // only the current login.
        if (user.isLoginLocalGuest()) {
            user.removeGuestAndCurrentUser();
        } else {
            user.removeCurrentUser();
        }
        login(activity);
    }

    /**
     * Shows the given agreements (one alone, several on the selection page); closing reports the
     * result. No agreement reports at once.
     */
    public static void showAgreement(Activity activity, String[] agreements) {
        // An empty list reports code 0 without showing anything.
        if (agreements.length == 0) {
            callBack(ToUnityResult.buildAgreementResult(0));
            return;
        }
        AgreementBaseFragment fragment = AgreementBaseFragment.forTypes(agreements);
        // Only the left button closes the page and reports code 0; the right button does nothing,
        // so no result is reported through it.
        fragment.setOnLRClickCallBack(new OnLRClickCallBack() {
            @Override
            public void onLeftClick(AbsFragment fragment) {
                fragment.onBackPressed();
                callBack(ToUnityResult.buildAgreementResult(0));
            }

            @Override
            public void onRightClick(AbsFragment fragment) {
            }
        });
        BackgroundAct.showFragment(activity, fragment);
    }

    /**
     * Buys a store product: the channel's step, an order, then Google Play Billing.
     */
    public static void pay(Activity activity, String productId, String serverTag, String extraData) {
        PayComponent.storePay(activity, productId, serverTag, extraData);
    }

    /**
     * Holds the four order fields both online overloads share; the price goes in as a double.
     */
    private static HashMap<String, Object> onlineOrder(String productId, String productName, double productPrice, String payNotifyUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("product_name", productName);
        params.put("price", productPrice);
        params.put("notify_url", payNotifyUrl);
        return params;
    }

    /**
     * An online order with its payment term (days) and expiry.
     */
    public static void pay(Activity activity, String productId, String productName, double productPrice, String payNotifyUrl,
                           String extraData, int paymentTermDay, int paymentExpiryDateTime) {
        HashMap<String, Object> params = onlineOrder(productId, productName, productPrice, payNotifyUrl);
        params.put("payment_term_day", paymentTermDay);
        params.put("payment_expiry", paymentExpiryDateTime);
        PayComponent.onlinePay(activity, params, extraData);
    }

    /**
     * An online order with its payment mode and GMO method.
     */
    public static void pay(Activity activity, String productId, String productName, double productPrice, String payNotifyUrl,
                           String extraData, PaymentMode paymentMode, GMOPayMethod gmoPayMethod) {
        HashMap<String, Object> params = onlineOrder(productId, productName, productPrice, payNotifyUrl);
        // The enum constant names are sent as text, so renaming a constant changes what the server
        // receives.
        params.put("payment_mode", paymentMode.name());
        params.put("gmo_method", gmoPayMethod.name());
        PayComponent.onlinePay(activity, params, extraData);
    }

    /**
     * Billing's details of the products of a JSON list of product ids.
     */
    public static void querySkuDetails(Activity activity, String inAppProductListJsonStr) {
        // A null parse result becomes an empty list, so PayComponent always receives a list.
        ArrayList<String> productIds = GsonUtils.gsonToBean(inAppProductListJsonStr, new TypeToken<ArrayList<String>>() { }.getType());
        PayComponent.querySkuDetails(activity, productIds == null ? new ArrayList<String>() : productIds);
    }

    private static void showPage(Activity activity, String title, String url) {
        BackgroundAct.showFragment(activity, WebPageFragment.newInstance(title, url));
    }

    /**
     * A page of the current area's SDK server, with the current user and the given values as query.
     */
    private static String sdkPage(String path, String... keyValues) {
        UserConfig user = UserConfig.getCurrentUser();
        // Builds "<area sdk url><path>?uid=…&token=…" from the current user. Uri.Builder encodes
        // each value, and the area config must have been set by init.
        Uri.Builder builder = Uri.parse(SdkConfig.getCurrentAssetConfig().getSdk_Url() + path).buildUpon()
                .appendQueryParameter("uid", user.loginUid).appendQueryParameter("token", user.loginToken);
        // Values are read as key/value pairs. Six values give three parameters, while an odd
        // trailing key has no value and is dropped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            builder.appendQueryParameter(keyValues[i], keyValues[i + 1]);
        }
        return builder.build().toString();
    }

    public static void showWebView(Activity activity, String title, String url) {
        showPage(activity, title, url);
    }

    public static void showSurvey(Activity activity, String activityId, String gameUid, String notifyUrl) {
        showPage(activity, activity.getString(R.string.survey),
                sdkPage("/survey", "activity_id", activityId, "game_uid", gameUid, "notify_url", notifyUrl));
    }

    public static void showAccountCenter(Activity activity) {
        showPage(activity, activity.getString(R.string.account_center), sdkPage("/account"));
    }

    public static void showUserCenter(Activity activity, String accountDeleteNotifyUrl, String accountRecoveredNotifyUrl) {
        showPage(activity, activity.getString(R.string.user_center), sdkPage("/user-center",
                "delete_notify_url", accountDeleteNotifyUrl, "recovered_notify_url", accountRecoveredNotifyUrl));
    }

    /**
     * The help page of the store given at init (GooglePlay, Amazon, Samsung or OneStore; GooglePlay
     * otherwise).
     */
    public static void showAiHelp(Activity activity) {
        AssetConfigEntity.RegionsBean.AreaBean area = SdkConfig.getCurrentAssetConfig();
        // Google Play is the default. Another store is used only when the store id given at init
        // matches it ignoring case and the area defines that store.
        AssetConfigEntity.RegionsBean.AreaBean.StoreBean store = area.getGooglePlay();
        if ("Amazon".equalsIgnoreCase(SdkConfig.getPayStoreId()) && area.getAmazon() != null) {
            store = area.getAmazon();
        } else if ("Samsung".equalsIgnoreCase(SdkConfig.getPayStoreId()) && area.getSamsung() != null) {
            store = area.getSamsung();
        } else if ("OneStore".equalsIgnoreCase(SdkConfig.getPayStoreId()) && area.getOneStore() != null) {
            store = area.getOneStore();
        }
        showPage(activity, activity.getString(R.string.help), store.getHelp_Page_Url());
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // Passes the extras of the intent that launched the activity; with no intent, null is
        // passed.
        PushComponent.getInstance().onPushClick(activity, activity.getIntent() == null ? null : activity.getIntent().getExtras());
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        // Covers a push click that reaches an already running activity through a new intent.
        PushComponent.getInstance().onPushClick(activity, intent == null ? null : intent.getExtras());
    }

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int nbrRead;
            // Copies the asset in 1024-byte chunks and decodes the whole result as UTF-8; any
            // IOException, such as a missing asset, yields "".
            while ((nbrRead = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, nbrRead);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Message of an error code from ErrorCode.json; an unknown code gets a generic message.
     */
    public static synchronized String queryErrorMsg(Context context, int errorCode) {
        // Loaded on the first call only; a null parse result is replaced by an empty map, so the
        // file is not read again.
        if (errorMsgs == null) {
            errorMsgs = GsonUtils.gsonToBean(readAsset(context, "ErrorCode.json"), new TypeToken<HashMap<String, String>>() { }.getType());
            if (errorMsgs == null) {
                errorMsgs = new HashMap<>();
            }
        }
        String msg = errorMsgs.get(String.valueOf(errorCode));
        // Keys are the code in decimal text, so 100002 looks up "100002"; a code not in the table
        // returns "Unknown error (100002)".
        return msg != null ? msg : "Unknown error (" + errorCode + ")";
    }

    public static String getAreaServer(Activity activity) {
        AssetConfigEntity.RegionsBean.AreaBean areaBean = SdkConfig.getCurrentAssetConfig();
        // Returns "" when init chose no area or the area has no name, never null.
        return areaBean == null || areaBean.getArea() == null ? "" : areaBean.getArea();
    }

    public static String getDeviceId() {
        return DeviceUtils.getDeviceId();
    }

    public static boolean checkUserCacheExist(Activity activity) {
        return UserConfig.getCurrentUser().isLogin();
    }

    public static String queryRemoteConfig(String key) {
        String value = SdkConfig.getRemoteConfig(key);
        // A missing key gives "" instead of null.
        return value == null ? "" : value;
    }

    public static void share(Activity activity, BaseShareContent shareContent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        shareContent.fillIntent(intent);
        // The chooser has no title; the share content fills the action's type and extras.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void systemShare(Activity activity, String content, String shareImagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // Without an image path, plain text is shared; with one, the image goes as a file Uri in
        // EXTRA_STREAM alongside the text.
        if (TextUtils.isEmpty(shareImagePath)) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImagePath)));
        }
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Callback for uploads whose outcome is only logged; the game's callback is never told.
     */
    private static CallBack<Object> logOnly(final String what) {
        return new CallBack<Object>() {
            @Override
            public void onSuccess(ResponseMod<Object> responseMod) {
                LogUtil.d(what + " sent");
            }

            @Override
            public void onFail(ResponseMod<Object> responseMod) {
                LogUtil.e(what + " failed: " + responseMod.code + " " + responseMod.msg);
            }
        };
    }

    public static void roleInfoUpload(String serverId, String roleUid, String roleName, ArrayList<String> tags, HashMap<String, String> customField) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", UserConfig.getCurrentUser().getLoginUid());
        params.put("server_id", serverId);
        params.put("role_uid", roleUid);
        params.put("role_name", roleName);
        params.put("tags", tags);
        params.put("custom_field", customField);
        NetManager.post("/role/upload", params, Object.class, logOnly("role info"));
    }

    public static void userEventUpload(String eventId, String details) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", UserConfig.getCurrentUser().getLoginUid());
        params.put("event_id", eventId);
        params.put("details", details);
        NetManager.post("/event/upload", params, Object.class, logOnly("event"));
    }

    public static void googleServerToServer(String devToken, String linkId, String eventName, String eventMoney, String eventCurrency) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dev_token", devToken);
        params.put("link_id", linkId);
        params.put("event_name", eventName);
        params.put("money", eventMoney);
        params.put("currency", eventCurrency);
        NetManager.post("/google/s2s", params, Object.class, logOnly("server to server event"));
    }

    /**
     * Makes the result map for a given code, 0 meaning success.
     */
    private interface ResultBuilder {
        HashMap<String, Object> build(int code);
    }

    /**
     * Copies the fields the game needs from the server's data into the result.
     */
    private interface ResultData {
        void put(HashMap<String, Object> result, HashMap<String, Object> data);
    }

    /**
     * Asks the SDK server and reports one result built by the given builder, with the server's data
     * on success and its code and message on failure.
     */
    private static void requestResult(String path, HashMap<String, Object> params, final ResultBuilder builder,
                                      final ResultData resultData) {
        // The response data is read as a generic map, so each caller picks its own fields in
        // ResultData.
        NetManager.post(path, params, new TypeToken<HashMap<String, Object>>() { }.getType(), new CallBack<HashMap<String, Object>>() {
            @Override
            public void onSuccess(ResponseMod<HashMap<String, Object>> responseMod) {
                HashMap<String, Object> result = builder.build(0);
                resultData.put(result, responseMod.data);
                callBack(result);
            }

            @Override
            public void onFail(ResponseMod<HashMap<String, Object>> responseMod) {
                // On failure, only the code and R_MSG are set; ResultData is not called.
                HashMap<String, Object> result = builder.build(responseMod.code);
                result.put("R_MSG", responseMod.msg);
                callBack(result);
            }
        });
    }

    public static void queryTextLegality(Activity activity, String text) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("text", text);
        requestResult("/text/check", params, ToUnityResult::buildTextLegalityResult,
                (result, data) -> result.put("IS_LEGAL", Boolean.TRUE.equals(data.get("legal"))));
    }

    public static void fetchDeviceTrackingID(Activity activity) {
        // String.valueOf turns a missing tracking_id into the text "null" rather than a null
        // value.
        requestResult("/device/tracking", new HashMap<>(), ToUnityResult::buildTrackingIdResult,
                (result, data) -> result.put("TRACKING_ID", String.valueOf(data.get("tracking_id"))));
    }

    public static void requestStoreReview(Activity activity) {
        // Opens the store listing of this app's own package through a market: URI, in a new task.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Runs the network diagnosis of the area and pings the game server; the measured time is shown.
     */
    public static void showNetworkTest(final Activity activity, final String gameServerUrl) {
        NetCheckComponent netCheck = NetCheckComponent.getInstance();
        // init must come before autoCheck, and the trace id it yields is passed to the ping, so
        // both belong to one diagnosis.
        netCheck.init(activity);
        netCheck.autoCheck();
        netCheck.pingCallBack(gameServerUrl, netCheck.getTraceId(), new NetCheckComponent.PingCallback() {
            @Override
            public void onSuccess(final Double avg) {
                // The dialog is built through runOnUiThread because views may only be touched on
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.network_test)
                                .setMessage(avg == null ? activity.getString(R.string.network_test_failed, gameServerUrl)
                                        : activity.getString(R.string.network_test_result, gameServerUrl, avg))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                });
            }
        });
    }

    public static void _crashTest() {
        // Always throws an unchecked exception; nothing here catches it, so it reaches the caller.
        throw new RuntimeException("Taltator SDK crash test");
    }
}
