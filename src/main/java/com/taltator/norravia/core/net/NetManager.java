/*
 * Every request passes through the base-url post. It adds pid and device_id to a copy of the
 * params, sends them with one shared OkHttp client, parses the body as a ResponseMod of the given
 * data type and passes it to deliver. deliver fills an empty message from the SDK's error table
 * and posts the callback to the main looper, so callbacks may touch views. Local failures all
 * arrive as CODE_NET_ERROR.
 */
package com.taltator.norravia.core.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.taltator.norravia.core.TaltaTorSDK;
import com.taltator.norravia.core.config.GameApplication;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.utils.DeviceUtils;
import com.taltator.norravia.core.utils.GsonUtils;
import com.taltator.norravia.core.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON to the SDK server of the current area (Sdk_Url) and hands the answer to the callback
 * on the main thread: code 0 to onSuccess, anything else to onFail.
 */
public class NetManager {
    /**
     * Code for every local failure: no base url, an IO failure, or a body whose parse result is
     * null.
     */
    public static final int CODE_NET_ERROR = 100001;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client shared by all calls, so OkHttp reuses its connections and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <T> void post(String path, Map<String, Object> params, Type dataType, final CallBack<T> callBack) {
        // A missing asset config gives a null base url, which the other overload turns into
        // CODE_NET_ERROR without sending a request.
        post(SdkConfig.getCurrentAssetConfig() == null ? null : SdkConfig.getCurrentAssetConfig().getSdk_Url(), path, params, dataType, callBack);
    }

    /** Posts to another endpoint of the area, such as Push_Sdk_Url. */
    public static <T> void post(String baseUrl, String path, Map<String, Object> params, Type dataType, final CallBack<T> callBack) {
        // Copied so the caller's map is not changed. pid and device_id overwrite any params of the
        // same name.
        HashMap<String, Object> body = new HashMap<>(params);
        body.put("pid", SdkConfig.getSdkPid());
        body.put("device_id", DeviceUtils.getDeviceId());
        if (TextUtils.isEmpty(baseUrl)) {
            deliver(error(CODE_NET_ERROR), callBack);
            return;
        }
        // Builds ResponseMod<dataType> at runtime, e.g. ResponseMod<UserDetailEntity> for login,
        // so Gson fills data with the right class despite erasure.
        final Type type = TypeToken.getParameterized(ResponseMod.class, dataType).getType();
        Request request = new Request.Builder().url(baseUrl + path)
                .post(RequestBody.create(JSON, GsonUtils.gsonToString(body))).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("request " + path + " failed: " + e);
                deliver(NetManager.<T>error(CODE_NET_ERROR), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the parsed body decides the outcome, whatever the HTTP status; a null parse
                // result becomes CODE_NET_ERROR.
                ResponseMod<T> mod = GsonUtils.gsonToBean(response.body() == null ? "" : response.body().string(), type);
                response.close();
                deliver(mod == null ? NetManager.<T>error(CODE_NET_ERROR) : mod, callBack);
            }
        });
    }

    private static <T> ResponseMod<T> error(int code) {
        ResponseMod<T> mod = new ResponseMod<>();
        mod.code = code;
        return mod;
    }

    private static <T> void deliver(final ResponseMod<T> mod, final CallBack<T> callBack) {
        // The message lookup runs on the calling thread (OkHttp's thread for responses) before the
        // hop to the main thread.
        if (TextUtils.isEmpty(mod.msg)) {
            mod.msg = TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), mod.code);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mod.code == 0) {
                    callBack.onSuccess(mod);
                } else {
                    callBack.onFail(mod);
                }
            }
        });
    }
}
