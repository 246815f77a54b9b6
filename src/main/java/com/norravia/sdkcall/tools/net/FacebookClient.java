/*
 * Runs the SDK's network calls: it collects parameters into a map, picks a URL, and passes both
 * with a typed callback to SdkClient, which later reports success or failure. All methods share
 * the static params field, and each one assigns a fresh map to it before sending. The agreement
 * lookups build a result map keyed by R_CODE and R_MSG and always send it to
 * ToUnityResult.setCallbackInfo, on failure as well as success. The error-code lookup updates
 * AiriErrorUtils, and the ad-event report only logs its outcome.
 */
package com.norravia.sdkcall.tools.net;

import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.AgreementEntity;
import com.norravia.sdkcall.tools.entity.CodeEntity;
import com.norravia.sdkcall.tools.entity.GoogleServerEntity;
import com.norravia.sdkcall.tools.entity.ShopAgreementEntity;
import com.norravia.sdkcall.tools.utils.AiriErrorUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.GsonUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.volley.SdkClient;
import com.norravia.sdkcall.volley.SdkException;
import com.norravia.sdkcall.volley.SdkHttpCallback;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookClient {
    /**
     * Read once, when the class is initialised, so a base URL that HttpClient changes later is not
     * seen by the request URLs built here.
     */
    static String baseUrl = HttpClient.getInstance().getBaseUrl();
    /**
     * Shared by every method and replaced at the start of each call; the callbacks read this field
     * again when they log the request.
     */
    static Map<String, Object> params;

    /**
     * Server to Server 接口
     * 上报事件至 Google 广告服务
     */
    public static void GoogleServerToServer(String devToken,String link_id,String app_event_name,String value,String currency_code){
        params = new HashMap<>();
        params.put("dev_token",devToken);
        params.put("link_id",link_id);
        params.put("app_event_name",app_event_name);
        // The device and app details come from NorraViaUtils at call time, while the caller
        // supplies the event name, value and currency.
        params.put("rdid",NorraViaUtils.getInstance().getGsID());
        params.put("app_version",NorraViaUtils.getInstance().getAppVersion());
        params.put("os_version",NorraViaUtils.getInstance().getOsVersion());
        params.put("timestamp",NorraViaUtils.getInstance().getTimesTamp());
        params.put("value",value);
        params.put("currency_code",currency_code);

        // The URL already carries the fixed query parameters, and the map adds the per-event ones.
        String url = "https://www.googleadservices.com/pagead/conversion/app/1.0?&app_event_type=custom&id_type=advertisingid&lat=0&sdk_version=1.9.5r6";
        SdkClient.getInstance().get(url, params, new SdkHttpCallback<GoogleServerEntity>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
            }

            @Override
            public void onSuccess(GoogleServerEntity entity) {
                // Both outcomes are only logged; nothing is returned to Unity from this call.
                if (entity != null) {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(params), entity.toString());
                    LogUtil.e(entity.toString());
                }else {
                    LogUtil.e("GoogleServerToServer == null");
                }
            }
        });

    }

    /**
     * 获取最小协议列表
     */
    public static void getArgement(){
        // Left empty, so the agreement request carries no parameters; the map is sent only so it
        // can be logged.
        params = new HashMap<>();
        // METHOD names the callback the Unity side receives; it is set before the request so every
        // outcome carries it.
        Map map = new HashMap();
        map.put("METHOD","OnGetAgreementNotify");
        String url = NorraViaUtils.getInstance().getAgreementUrl();
        SdkClient.getInstance().get(url, params, new SdkHttpCallback<AgreementEntity>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                // 100404 is the failure code, and Agreements is set to "" so that the same three
                // keys are present on every outcome.
                map.put("R_CODE",100404);
                // The message embeds the exception's stack trace as Arrays.toString text, not the
                // exception message.
                map.put("R_MSG","Net request error.Error info:"+Arrays.toString(e.getStackTrace()));
                map.put("Agreements","");
                ToUnityResult.getInstance().setCallbackInfo(map);
            }

            @Override
            public void onSuccess(AgreementEntity entity) {
                if (entity != null) {
                    LogUtil.printSuccess(NorraViaUtils.getInstance().getAgreementUrl(), GsonUtils.gsonToString(params), entity.toString());
                    // Turns the list into a JSON array string; data ["A","B"] gives Agreements
                    // ["A","B"] as text, which Unity receives as one string value.
                    JsonArray jsonArray1 = new Gson().toJsonTree(entity.getData(), new TypeToken<List<String>>() {}.getType()).getAsJsonArray();
                    LogUtil.e(jsonArray1.toString());
                    map.put("R_CODE",0);
                    map.put("R_MSG","Get least agreement success.");
                    map.put("Agreements", jsonArray1.toString());
                }else {
                    map.put("R_CODE",100404);
                    map.put("R_MSG","Net request error.");
                    map.put("Agreements","");
                }
                // Both branches fall through to this single send, so exactly one callback reaches
                // Unity per successful response.
                ToUnityResult.getInstance().setCallbackInfo(map);
            }
        });
    }

    /**
     * 获取相应错误码
     * @param codestr 某个接口的错误码
     * @param all 是否需要覆盖错误码配置列表
     */
    public static void getCode(String codestr, String all) {
        params = new HashMap<>();
        params.put("codestr", codestr);
        params.put("all", all);
        // Sent as a POST to the base URL, unlike the two GET requests above.
        String url = baseUrl + "app/getCode";
        SdkClient.getInstance().post(url, params, new SdkHttpCallback<CodeEntity>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
            }

            @Override
            public void onSuccess(CodeEntity entity) {
                if (entity != null) {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(params), entity.toString());
                    int result = entity.getResult();
                    // A result of 0 is the only case that touches the error table; any other value
                    // is just logged.
                    if(result == 0){
                        // 错误码配置更新
                        List<CodeEntity.DataBean> data = entity.getData();
                        Map<Integer, String> codeMap = new HashMap<>();
                        // A null or empty list leaves the current error table exactly as it was,
                        // even when all is "1".
                        if (data != null && data.size() > 0){
                            // An entry with a non-numeric codestr is skipped; the others are applied.
                            for (CodeEntity.DataBean dataBean : data) {
                                try {
                                    // Codes are keyed by their int value, so "1001" becomes 1001;
                                    // when a code appears twice, the later entry replaces the
                                    // earlier one in the HashMap.
                                    codeMap.put(Integer.parseInt(dataBean.getCodestr()),dataBean.getCodemessage());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only the exact string "1" replaces the whole table; any other value,
                            // such as "0", merges the new codes into the existing ones.
                            if(all.equals("1")){
                                // 覆盖
                                AiriErrorUtils.getInstance().setErrorInfo(codeMap);
                            }else {
                                // 只添加
                                AiriErrorUtils.getInstance().addErrorInfo(codeMap);
                            }

                        }

                    } else{
                        LogUtil.e("错误码配置为空，错误码还没有配置.");
                    }

                }
            }
        });
    }

    /**
     * 获取商店协议
     */
    public static void shopAgreement(String key) {
        LogUtil.e("KEY:"+key);
        //未成年
        String GET_SHOP_AGREEMENT_3 = "SHOP_AGREEMENT_3";

        // key must be non-null because it is compared with equals. The general store result map is
        // the default, and SHOP_AGREEMENT_3 swaps in the under-age map built with (0, "").
        Map<String, Object> resultMap = ToUnityResult.getInstance().shopAgreementResult();
        boolean is = false;
        if (key.equals(GET_SHOP_AGREEMENT_3)) {
            resultMap = ToUnityResult.getInstance().shopUnderAgeAgreement(0,"");
            is = true;
        }
        params = new HashMap<>();
        params.put("q", key);
        String url = baseUrl + "other/agreement";

        // Copies that are effectively final are needed because the anonymous callback can only
        // capture final or effectively final locals.
        Map<String, Object> finalMap = resultMap;
        boolean finalIs = is;
        SdkClient.getInstance().post(url, params, new SdkHttpCallback<ShopAgreementEntity>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                finalMap.put("R_CODE", 100404);
                ToUnityResult.getInstance().setCallbackInfo(finalMap);
            }

            @Override
            public void onSuccess(ShopAgreementEntity entity) {
                if (entity != null) {
                    //data有可能为空
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(params), entity.toString());
                    List<String> data = entity.getData();
                    // No agreements still counts as success: R_CODE is 0 with an explanatory
                    // message, and no SHOP_AGREEMENT key is added.
                    if (null == data || data.isEmpty() || data.size() <= 0) {
                        finalMap.put("R_CODE", 0);
                        finalMap.put("R_MSG", "argrement is empty.");
                    } else {
                        finalMap.put("R_CODE", 0);

                        JsonArray jsonArray = new Gson().toJsonTree(data, new TypeToken<List<String>>(){}.getType()).getAsJsonArray();
                        finalMap.put("SHOP_AGREEMENT", jsonArray.toString());
                        finalMap.put("R_MSG", "SUCCESS");
                        // isSHOW is set to 1 only for the under-age key and only when agreements
                        // were returned.
                        if (finalIs) {
                            //未成年
                            finalMap.put("isSHOW", 1);
                        }
                    }

                }else {
                    // A null body sets only R_CODE 100404 and adds no R_MSG here, so the message
                    // is whatever the starting map held.
                    finalMap.put("R_CODE", 100404);
                }
                // Called on every success path, so each request ends in one callback whatever the
                // body contained.
                ToUnityResult.getInstance().setCallbackInfo(finalMap);
            }
        });
    }

}
