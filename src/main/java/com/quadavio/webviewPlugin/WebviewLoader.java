/*
 * Unity-facing singleton for the announcement web view, answering Unity through one fixed callback
 * object and method. openWebview runs on the UI thread and refuses a second open while isOpen is
 * set. It records the context, type and version URL, restarts WebviewHttpServer with the activity,
 * loads the user data and shows a WebviewDialog. checkAnnounceVersion asks the server for the
 * announcement's version and compares it with the version recorded as opened. It then reports JSON
 * of the form {"code": ..., "msg": {"errorCode", "annType", "hasNewVersion"}}.
 */
package com.quadavio.webviewPlugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.quadavio.webviewPlugin.base.Constants;
import com.quadavio.webviewPlugin.tools.AnnounceVersionCache;
import com.quadavio.webviewPlugin.tools.AnnounceVersionListener;
import com.quadavio.webviewPlugin.tools.GenerateTargetUrl;
import com.quadavio.webviewPlugin.tools.QueryAnnounceVersion;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity's entry to the announcement web view: opens it and answers Unity through
 * UnityPlayer.UnitySendMessage.
 */
public class WebviewLoader {
    /**
     * Created eagerly at class load; getInstance always returns this one object.
     */
    private static WebviewLoader s_instance = new WebviewLoader();

    public static synchronized WebviewLoader getInstance() {
        return s_instance;
    }

    public Context mContext = null;
    /**
     * Set by openWebview before the dialog shows; while it is true, later openWebview calls only
     * log and return.
     */
    public boolean isOpen = false;
    public String currentVersionUrl = null;
    public String currentAnnType = null;
    public HashMap<String, String> cacheVersionPairs = new HashMap<>(); // annType -> version

    /**
     * Every message goes to the same Unity object and method from Constants; msg is a JSON string
     * that Unity tells apart by its "code".
     */
    public void sendUnityMessage(String msg) {
        UnityPlayer.UnitySendMessage(Constants.HG_UNITY_CALLBACK_OBJ, Constants.HG_UNITY_CALLBACK_METHOD, msg);
    }

    /**
     * 打开公告
     *
     * @param act        当前 Activity
     * @param annType    公告业务类型
     * @param contentUrl 公告链接
     * @param versionUrl 公告版本查询链接
     * @param urlJson    链接参数 json（param、query、fragment）
     * @param userJson   用户数据 json（token、playerInfo）
     */
    public void openWebview(final Activity act, final String annType, final String contentUrl, final String versionUrl,
                            final String urlJson, final String userJson) {
        // The check and the set of isOpen both happen in this posted runnable, so overlapping
        // calls are serialized by the UI thread rather than by a lock.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOpen) {
                    Log.d(Constants.HG_LOG_TAG, "webview is already open");
                    return;
                }
                isOpen = true;
                mContext = act;
                currentAnnType = annType;
                currentVersionUrl = versionUrl;
                WebviewHttpServer.getInstance().setCurrentContext(act);
                // The server is stopped and then started after the new context is set, so every
                // open begins with a freshly started server.
                WebviewHttpServer.getInstance().stopServer();
                WebviewHttpServer.getInstance().startServer();
                WebviewUserData.getInstance().init(userJson);
                new WebviewDialog(act, GenerateTargetUrl.getTargetUrl(contentUrl, urlJson)).show();
            }
        });
    }

    /**
     * 比较已打开的公告版本与服务器版本，结果以 HG_CALLBACK_TYPE_ANN_VERSION_CACHE 回调 Unity
     *
     * @param act        当前 Activity
     * @param annType    公告业务类型
     * @param versionUrl 公告版本查询链接
     */
    public void checkAnnounceVersion(final Activity act, final String annType, String versionUrl) {
        // The version is compared with the one recorded as opened for this annType. A server
        // version of "3" against an opened "2" gives hasNewVersion true, and so does no recorded
        // version, since "3".equals(null) is false.
        QueryAnnounceVersion.getVersion(versionUrl, new AnnounceVersionListener() {
            @Override
            public void getVersionSuccess(String version) {
                String openVersion = AnnounceVersionCache.getInstance().getOpenVersion(act, annType);
                sendVersionCache(annType, 0, !version.equals(openVersion));
            }

            @Override
            public void getVersionFailure(String reason) {
                Log.d(Constants.HG_LOG_TAG, reason);
                // A failed query reports errorCode 1 with hasNewVersion false, so Unity never sees
                // a new version on error.
                sendVersionCache(annType, 1, false);
            }
        });
    }

    /**
     * Builds, for example, {"code": HG_CALLBACK_TYPE_ANN_VERSION_CACHE, "msg": {"errorCode": 0,
     * "annType": "notice", "hasNewVersion": true}}; errorCode 0 means the query succeeded.
     */
    private void sendVersionCache(String annType, int errorCode, boolean hasNewVersion) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("errorCode", errorCode);
            msg.put("annType", annType);
            msg.put("hasNewVersion", hasNewVersion);
            JSONObject callbackJsonObject = new JSONObject();
            callbackJsonObject.put("code", Constants.HG_CALLBACK_TYPE_ANN_VERSION_CACHE);
            callbackJsonObject.put("msg", msg);
            sendUnityMessage(callbackJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
