package com.taltator.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltator.norravia.core.TaltaTorSDK;
import com.taltator.norravia.core.config.GMOPayMethod;
import com.taltator.norravia.core.config.PaymentMode;
import com.taltator.norravia.core.plugins.share.BaseShareContent;
import com.taltator.norravia.core.plugins.share.ShareImage;
import com.taltator.norravia.core.plugins.share.ShareUrl;
import com.taltator.norravia.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaltatorSdkUnityBridge extends AbsSDKUnityBridge {

    /**
     * 获取区服对应的服务器地址接口
     * @param gameAct 当前 Activity
     * @return 服务器地址
     */
    public static String getAreaServer(Activity gameAct) {
        // Unlike most methods here, this runs on the caller's thread and returns synchronously.
        return TaltaTorSDK.getAreaServer(gameAct);
    }

    /**
     * 初始化 SDK，并设置回调，回调结果以 json 发送至 Unity
     * @param gameAct       当前 Activity
     * @param payStoreId    支付商店标识
     * @param area          区域
     * @param pid           pid
     * @param gameServerUrl game server url
     */
    public static void init(Activity gameAct, String payStoreId, String area, String pid, String gameServerUrl) {
        // runOnUiThread runs at once only when already on the UI thread, otherwise it queues the
        // task, so this method can return before the SDK has been initialised.
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is registered before init so that results produced by init itself
                // already reach Unity.
                TaltaTorSDK.setCallBack(new TaltaTorSDK.SdkCallBack() {
                    @Override
                    public void onCallBack(HashMap<String, Object> stringObjectHashMap) {
                        // The whole result map becomes one JSON object and is sent to the Unity
                        // method "CallBack"; Unity must parse that string.
                        JSONObject js = new JSONObject(stringObjectHashMap);
                        LogUtil.d("CallBack: "+js.toString());
                        sendMessageToUnity(gameAct, "CallBack", js.toString());
                    }
                });
                TaltaTorSDK.init(gameAct, payStoreId, area, pid, gameServerUrl);
            }
        });
    }

    /**
     * 登录接口
     * @param gameAct 调起当前接口的 activity
     */
    public static void login(Activity gameAct) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.login(gameAct);
            }
        });
    }

    /**
     * 问卷接口
     * @param gameAct 调起当前接口的 activity
     * @param activityId 问卷活动 id
     * @param gameUid 玩家 uid
     * @param notifyUrl 通知地址
     */
    public static void showSurvey(Activity gameAct, String activityId, String gameUid, String notifyUrl) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showSurvey(gameAct, activityId, gameUid, notifyUrl);
            }
        });
    }

    /**
     * 在线支付接口
     * @param gameAct       调起当前接口的 activity
     * @param productId     支付商品 id
     * @param productName   支付商品名称
     * @param productPrice  商品价格
     * @param payNotifyUrl  支付通知地址
     * @param extraData     附加数据
     * @param paymentMode   支付方式，int 类型
     * @param gmoPayMethod  GMO 支付方法，int 类型
     */
    public static void onlinePay(Activity gameAct, String productId, String productName, double productPrice,
                    String payNotifyUrl, String extraData, int paymentMode, int gmoPayMethod) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unity passes plain ints; fromInt maps them to the SDK enums, so the codes must
                // match those enums' numbering.
                TaltaTorSDK.pay(gameAct, productId, productName, productPrice, payNotifyUrl, extraData,
                        PaymentMode.fromInt(paymentMode), GMOPayMethod.fromInt(gmoPayMethod));
            }
        });
    }

    /**
     * 支付接口
     * @param gameAct               调起当前接口的 activity
     * @param productId             支付商品 id
     * @param productName           支付商品名称
     * @param productPrice          商品价格
     * @param payNotifyUrl          支付通知地址
     * @param extraData             附加数据
     * @param paymentTermDay        支付期限天数
     * @param paymentExpiryDateTime 支付过期时间
     */
    public static void pay(Activity gameAct, String productId, String productName, double productPrice,
                    String payNotifyUrl, String extraData, int paymentTermDay, int paymentExpiryDateTime) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.pay(gameAct, productId, productName, productPrice, payNotifyUrl, extraData, paymentTermDay, paymentExpiryDateTime);
            }
        });
    }

    /**
     * 支付接口
     * @param gameAct   调起当前接口的 activity
     * @param productId 支付商品 id
     * @param serverTag 服务器标识
     * @param extraData 附加数据
     */
    public static void pay(Activity gameAct, String productId, String serverTag, String extraData) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.pay(gameAct, productId, serverTag, extraData);
            }
        });
    }

    /**
     * 分享接口
     * @param gameAct 调起当前接口的 activity
     * @param json share content json string
     */
    public static void share(Activity gameAct, String json) {
        BaseShareContent shareContent = null;
        try {
            JSONObject content = new JSONObject(json);
            // optString gives "" for a missing key, so the type check below falls through to no
            // share.
            String type = content.optString("structType");

            // Type matching ignores case: "IMAGE" and "image" are treated alike.
            if ("image".equalsIgnoreCase(type)) {
                // A missing imageData still builds a ShareImage, with an empty string.
                String imageData = content.optString("imageData");
                shareContent = new ShareImage(imageData);
            } else if ("webpage".equalsIgnoreCase(type)) {
                String webpageUrl = content.optString("webpageUrl");
                shareContent = new ShareUrl(webpageUrl);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Malformed JSON or an unknown structType ends here without posting anything or notifying
        // Unity.
        if (shareContent == null) {
            return;
        }

        // The anonymous Runnable needs an effectively final reference; shareContent is reassigned
        // above, so it cannot be captured directly.
        BaseShareContent finalShareContent = shareContent;
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.share(gameAct, finalShareContent);
            }
        });
    }

    /**
     * 显示协议接口
     * @param gameAct 调起当前接口的 activity
     * @param agreementJson agreement list string,json array to string
     */
    public static void showAgreement(Activity gameAct, String agreementJson) {
        // Parsed on the calling thread before posting; invalid JSON yields an empty array, never
        // null.
        String[] agreement = jsonToArray(agreementJson);
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showAgreement(gameAct, agreement);
            }
        });
    }

    /**
     * 显示webview
     * @param gameAct 调起当前接口的 activity
     * @param title  webview标题
     * @param url    url地址
     */
    public static void showWebView(Activity gameAct, String title, String url) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showWebView(gameAct, title, url);
            }
        });
    }

    /**
     * 查询错误码接口
     * @param gameAct   调起当前接口的 activity
     * @param errorCode 异常 code int 类型
     * @return 异常描述，string 类型
     */
    public static String queryErrorMsg(Activity gameAct, int errorCode) {
        // Synchronous and not moved to the UI thread.
        return TaltaTorSDK.queryErrorMsg(gameAct, errorCode);
    }


    /**
     * 账号中心接口
     * @param gameAct 调起当前接口的 activity
     */
    public static void showAccountCenter(Activity gameAct) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showAccountCenter(gameAct);
            }
        });
    }

    /**
     * AI 客服接口
     * @param gameAct 调起当前接口的 activity
     */
    public static void showAiHelp(Activity gameAct) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showAiHelp(gameAct);
            }
        });
    }

    /**
     * json 转 string 数组工具方法
     * @param json json 字符串
     * @return string 数组
     */
    private static String[] jsonToArray(String json) {
        String[] list = null;
        try {
            JSONArray arr = new JSONArray(json);
            int size = arr.length();
            // If an element fails after this allocation, the array is returned with the remaining
            // slots left null.
            list = new String[size];
            for (int i = 0; i < size; i++) {
                // getString coerces non-string elements, so [1, "a"] gives {"1", "a"}.
                list[i] = arr.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached with null only when the input itself is not a JSON array, for example "" or
        // "{}".
        if (list == null) {
            list = new String[0];
        }
        return list;
    }

    //region man
    /***********************************************************************************************
     * about roles begin
     **********************************************************************************************/

    /**
     * 角色信息组装
     * 游戏登录后、登录中、创建/切换角色后、角色等级提升/发生其他变化后 上传角色信息。虽然会有重复上传，但可保证数据的实时性
     *
     * @param serverId   服务器id
     * @param roleUid     角色uid
     * @param roleName  角色名称
     * @param tags 标签列表: json string array
     * @param customField 自定义数据列表
     */
    public static void roleInfoUpload(Activity gameAct, String serverId, String roleUid, String roleName, String tags, String customField) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // tags and customField are parsed on the UI thread inside the task; malformed
                // input becomes an empty list or map rather than stopping the upload.
                TaltaTorSDK.roleInfoUpload(serverId, roleUid, roleName, jsonToList(tags), jsonToMap(customField));
            }
        });
    }

    /**
     * json 转 list
     *
     * @param json: json 字符串
     * @return list
     */
    private static ArrayList<String> jsonToList(String json) {
        // Created before parsing, so elements read before a failure are kept.
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            int size = arr.length();
            for (int i = 0; i < size; i++) {
                list.add(arr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * json 转 map
     *
     * @param json json 字符串
     * @return map
     */
    private static HashMap<String, String> jsonToMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // HashMap does not keep the JSON key order.
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns every value into text, so {"lv":5,"o":{"a":1}} gives "5" and
                // "{\"a\":1}".
                String value = jsonObject.optString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 设备 trackingID 获取
     *
     * @param gameAct 调起当前接口的 activity
     */
    public static void fetchDeviceTrackingID(Activity gameAct) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.fetchDeviceTrackingID(gameAct);
            }
        });
    }
    /***********************************************************************************************
     * about roles end
     **********************************************************************************************/
    //endregion

    /**
     * Intent 回调监听方法
     * @param gameAct 调起当前接口的 activity
     * @param intent 回调所需数据
     */
    public static void onNewIntent(Activity gameAct, Intent intent) {
        // Forwarded directly on the caller's thread; it must be called from the Activity's own
        // onNewIntent.
        TaltaTorSDK.onNewIntent(gameAct, intent);
    }

    /**
     * 查询用户缓存
     * @param gameAct 调起当前接口的 activity
     * @return true 有缓存； false 无缓存
     */
    public static boolean checkUserCacheExist(Activity gameAct) {
        // Synchronous; the answer is returned to the caller directly.
        return TaltaTorSDK.checkUserCacheExist(gameAct);
    }

    public static void requestStoreReview(Activity gameAct) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread like the other calls that show SDK screens.
                TaltaTorSDK.requestStoreReview(gameAct);
            }
        });
    }

    /**
     * google 服务端上报
     * @param gameAct 调起当前接口的 activity
     * @param devToken        上报使用的 token
     * @param linkId          关联 ID
     * @param eventName       上报的事件名称
     * @param eventMoney      上报的事件金额
     * @param eventCurrency   上报的事件货币
     */
    public static void googleServerToServer(Activity gameAct, String devToken, String linkId, String eventName, String eventMoney, String eventCurrency) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is used only to reach the UI thread; the SDK call itself takes no
                // activity.
                TaltaTorSDK.googleServerToServer(devToken, linkId, eventName, eventMoney, eventCurrency);
            }
        });
    }

    /**
     * 生命周期回调方法
     * @param gameAct 调起当前接口的 activity
     * @param savedInstanceState 相关状态
     */
    public static void onCreate(Activity gameAct, Bundle savedInstanceState) {
        // Not posted to the UI thread; it must be called from the Activity's onCreate so
        // savedInstanceState matches that creation.
        TaltaTorSDK.onCreate(gameAct, savedInstanceState);
    }

    /**
     * 崩溃模拟方法
     * @param gameAct 调起当前接口的 activity
     */
    public static void crashTest(Activity gameAct) {
        // The activity argument is ignored.
        TaltaTorSDK._crashTest();
    }

    /**
     * 查询服务器配置信息
     * @param gameAct 调起当前接口的 activity
     * @param key 查询的key值
     * @return 返回对应的结果
     */
    public static String queryRemoteConfig(Activity gameAct, String key) {
        // Synchronous; the activity argument is not passed on.
        return TaltaTorSDK.queryRemoteConfig(key);
    }

    /**
     * 查询文本合规信息
     * @param gameAct 调起当前接口的 activity
     * @param text 查询的文本内容
     */
    public static void queryTextLegality(Activity gameAct, String text) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.queryTextLegality(gameAct, text);
            }
        });
    }

    /**
     * 网络测试
     * @param gameAct 调起当前接口的 activity
     * @param gameServerUrl game server url
     */
    public static void showNetworkTest(Activity gameAct, String gameServerUrl) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showNetworkTest(gameAct, gameServerUrl);
            }
        });
    }

    /**
     * 事件上报
     * @param gameAct 调起当前接口的 activity
     * @param eventId 上报事件的 ID
     * @param details 上报的事件内容
     */
    public static void userEventUpload(Activity gameAct, String eventId, String details) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity only selects the UI thread; eventId and details are passed through
                // unchanged.
                TaltaTorSDK.userEventUpload(eventId, details);
            }
        });
    }

    /**
     * 用户中心
     * @param gameAct 调起当前接口的 activity
     * @param accountDeleteNotifyUrl    账号删除通知地址
     * @param accountRecoveredNotifyUrl 账号恢复通知地址
     */
    public static void showUserCenter(Activity gameAct, String accountDeleteNotifyUrl, String accountRecoveredNotifyUrl) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showUserCenter(gameAct, accountDeleteNotifyUrl, accountRecoveredNotifyUrl);
            }
        });
    }

    /**
     * 切换账号
     * @param gameAct 调起当前接口的 activity
     */
    public static void showSwitchAccount(Activity gameAct) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showSwitchAccount(gameAct);
            }
        });
    }

    public static String getDeviceId(){
       // Takes no activity and runs on the caller's thread.
       return TaltaTorSDK.getDeviceId();
    }

    /**
     * 系统分享
     * @param gameAct 调起当前接口的 activity
     * @param content 分享文本
     * @param shareImagePath 分享图片路径
     */
    public static void systemShare(Activity gameAct, String content, String shareImagePath) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.systemShare(gameAct,content, shareImagePath);
            }
        });
    }


    /**
     * 查询商品信息
     * @param gameAct 调起当前接口的 activity
     * @param inAppProductListJsonStr 商品列表 json 字符串
     */
    public static void querySkuDetails(Activity gameAct, String inAppProductListJsonStr) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.querySkuDetails(gameAct,inAppProductListJsonStr);
            }
        });
    }
}
