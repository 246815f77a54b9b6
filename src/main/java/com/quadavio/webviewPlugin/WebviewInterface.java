/*
 * Receives JSON messages that page script posts through postMessage and acts on each message's
 * "type" field. A "ready" message starts a version lookup at WebviewLoader's currentVersionUrl. A
 * successful lookup is cached per announcement type and reported to the loading listener. A failed
 * lookup is reported to Unity, and then the webview is closed. The getPlayerToken, getPlayerInfo
 * and getResServerPort messages answer by evaluating script that calls the page-supplied callback
 * name with data from WebviewUserData, while "close" only asks the loading listener to close.
 */
package com.quadavio.webviewPlugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.quadavio.webviewPlugin.base.Constants;
import com.quadavio.webviewPlugin.tools.AnnounceVersionCache;
import com.quadavio.webviewPlugin.tools.AnnounceVersionListener;
import com.quadavio.webviewPlugin.tools.QueryAnnounceVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewInterface {
    private Context mContext;

    WebviewInterface(Context context) {
        mContext = context;
    }

    // keeps the json whole inside a single-quoted js string
    private static String jsEscape(String json) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of
        // each quote is not doubled a second time; for example a\b becomes a\\b and it's becomes
        // it\'s.
        return json.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * for async js message get
     */
    @JavascriptInterface
    public void postMessage(String msg) {
        // Malformed JSON, or a missing type or callback field, throws JSONException and is caught
        // at the end, so the message is dropped and the page gets no reply.
        try {
            JSONObject jsonObject = new JSONObject(msg);
            switch (jsonObject.getString("type")) {
                case "ready":
                    Log.d(Constants.HG_LOG_TAG, "web content load finish");
                    // With no version URL, no lookup runs, and neither loading listener method is
                    // called for this ready message.
                    if (WebviewLoader.getInstance().currentVersionUrl != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                String url = WebviewLoader.getInstance().currentVersionUrl;
                                // getVersion only enqueues the request, so this thread ends almost
                                // at once; the listener methods below then run on OkHttp's
                                // callback thread, not the UI thread.
                                QueryAnnounceVersion.getVersion(url, new AnnounceVersionListener() {
                                    @Override
                                    public void getVersionFailure(String reason) {
                                        Log.d(Constants.HG_LOG_TAG, reason);
                                        // unity回调
                                        try {
                                            // The Unity message is
                                            // {"code":HG_CALLBACK_TYPE_LOAD_STATUS,"msg":{"errorCode":1,"errorStatus":3}},
                                            // and it is sent before the listener closes the
                                            // webview.
                                            JSONObject errorReason = new JSONObject();
                                            errorReason.put("errorCode", 1);
                                            errorReason.put("errorStatus", 3);
                                            JSONObject callbackJsonObject = new JSONObject();
                                            callbackJsonObject.put("code", Constants.HG_CALLBACK_TYPE_LOAD_STATUS);// 1表示报错状态
                                            callbackJsonObject.put("msg", errorReason);
                                            WebviewLoader.getInstance().sendUnityMessage(callbackJsonObject.toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (WebviewController.getInstance().getWebviewLoadingListener() != null) {
                                            WebviewController.getInstance().getWebviewLoadingListener().closeWebview();
                                        }
                                    }

                                    @Override
                                    public void getVersionSuccess(String version) {
                                        // The version is kept in memory under the current
                                        // announcement type and also written to preferences; the
                                        // cast requires WebviewLoader's mContext to be an
                                        // Activity.
                                        WebviewLoader.getInstance().cacheVersionPairs.put(WebviewLoader.getInstance().currentAnnType, version);
                                        AnnounceVersionCache.getInstance().saveOpenVersion((Activity) WebviewLoader.getInstance().mContext,
                                                version, WebviewLoader.getInstance().currentAnnType);
                                        if (WebviewController.getInstance().getWebviewLoadingListener() != null) {
                                            WebviewController.getInstance().getWebviewLoadingListener().loadingFinishWithBusiness();
                                        }
                                    }
                                });
                            }
                        };
                        Thread thread = new Thread(runnable);
                        thread.start();
                    } else {
                        Log.d(Constants.HG_LOG_TAG, "unsupported ann type");
                    }
                    break;
                case "close":
                    if (WebviewController.getInstance().getWebviewLoadingListener() != null) {
                        WebviewController.getInstance().getWebviewLoadingListener().closeWebview();
                    }
                    break;
                case "getPlayerToken": {
                    String callbackName = jsonObject.getString("callback");
                    String jsParam = "";
                    if (WebviewUserData.getInstance().getUserConfig() != null) {
                        WebviewUserData.UserConfig userConfig = WebviewUserData.getInstance().getUserConfig();
                        if (!userConfig.token.equals("")) {
                            JSONObject tokenJsonObj = new JSONObject();
                            tokenJsonObj.put("token", userConfig.token);
                            // With token abc and callback cb the script is
                            // javascript:cb('{"token":"abc"}'); with no user config or an empty
                            // token it is javascript:cb(), so the page callback must accept a
                            // missing argument.
                            jsParam = "'" + jsEscape(tokenJsonObj.toString()) + "'";
                        }
                    }
                    String jsStatement = "javascript:" + callbackName + "(" + jsParam + ")";
                    WebviewController.getInstance().evaluateJSSafely(jsStatement);
                    break;
                }
                case "getPlayerInfo": {
                    String callbackName = jsonObject.getString("callback");
                    String jsParam = "";
                    if (WebviewUserData.getInstance().getUserConfig() != null) {
                        WebviewUserData.UserConfig userConfig = WebviewUserData.getInstance().getUserConfig();
                        if (!userConfig.playerInfo.equals("")) {
                            // playerInfo must hold a JSON object text; it is parsed and
                            // reserialized, and if parsing fails the JSONException skips the
                            // callback entirely.
                            jsParam = "'" + (jsEscape(new JSONObject((userConfig.playerInfo)).toString())+ "'");
                        }
                    }
                    String jsStatement = "javascript:" + callbackName + "(" + jsParam + ")";
                    Log.d(Constants.HG_LOG_TAG,"getPlayerInfo with js:" + jsStatement);
                    WebviewController.getInstance().evaluateJSSafely(jsStatement);
                    break;
                }
                case "getResServerPort": {
                    String callbackName = jsonObject.getString("callback");
                    String jsParam = "";
                    JSONObject portJsonObj = new JSONObject();
                    // The port reads 0 until setPortNum has been called, because the int field has
                    // no other initial value.
                    portJsonObj.put("port", WebviewUserData.getInstance().getPortNum());
                    jsParam = "'" + portJsonObj.toString() + "'";
                    String jsStatement = "javascript:" + callbackName + "(" + jsParam + ")";
                    Log.d(Constants.HG_LOG_TAG,"getResServerPort with js:" + jsStatement);
                    WebviewController.getInstance().evaluateJSSafely(jsStatement);
                    break;
                }
                // Unknown types are ignored without any reply.
                default:
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
