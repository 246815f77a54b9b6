/*
 * Fetches an announcement version over HTTP with OkHttp and reports it to an
 * AnnounceVersionListener. The request is enqueued, so getVersion returns at once and the listener
 * is called later on OkHttp's callback thread. A network failure, an empty body, unparsable JSON,
 * a data field that is not an object, or an empty version all go to getVersionFailure with a short
 * reason.
 */
package com.quadavio.webviewPlugin.tools;

import android.util.Log;

import com.quadavio.webviewPlugin.base.Constants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAnnounceVersion {
    public static void getVersion(String versionUrl, AnnounceVersionListener listener) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(versionUrl).build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(Constants.HG_LOG_TAG, "get announce version failed with error:" + call.toString());
                listener.getVersionFailure("request failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status code is not checked, so any response that has a body is parsed.
                if (response.body() != null) {
                    // string() reads the whole body; if it throws IOException, the exception goes
                    // back to OkHttp and no listener method is called.
                    String bodyString = response.body().string();
                    Log.d(Constants.HG_LOG_TAG, "get announce version succeeded with response:" + bodyString);
                    try {
                        JSONObject jsonObject = new JSONObject(bodyString);
                        final String versionKey = "version";
                        // The body must be an object whose data field is itself an object holding
                        // a non-empty version, such as {"data":{"version":"3"}}. A missing data or
                        // version key throws JSONException, which is reported as a parse failure.
                        Object data = jsonObject.get("data");
                        if (data instanceof JSONObject) {
                            String version = ((JSONObject) data).getString(versionKey);
                            Log.d(Constants.HG_LOG_TAG, "get version as:" + version);
                            if (version != null && !version.equalsIgnoreCase("")) {
                                listener.getVersionSuccess(version);
                            } else {
                                listener.getVersionFailure("version is null");// 没有version也算失败
                            }
                        } else {
                            listener.getVersionFailure("invalid version obj");// 没有version也算失败
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.getVersionFailure("version parse exception");
                    }
                } else {
                    listener.getVersionFailure("empty body");
                }
                response.body().close();
            }
        });
    }

}
