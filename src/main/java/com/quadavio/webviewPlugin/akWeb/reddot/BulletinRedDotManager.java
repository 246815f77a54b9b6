/*
 * Decides whether a bulletin entry point shows a red dot and a popup, and records what the user
 * has opened or read. requestPopupAndRedDot fetches JSON over HTTP and parses its data object into
 * a BulletinVersionInfo. It compares that against BulletinCacheManager's flags and a popup version
 * kept in preferences, then reports the result through the callback. The updateBulletinState
 * methods and setPopupVersionInfo write those flags and that version back, so the next request
 * sees them. init must run first because it initializes the shared cache.
 */
package com.quadavio.webviewPlugin.akWeb.reddot;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quadavio.webviewPlugin.akWeb.model.Bulletin;
import com.quadavio.webviewPlugin.akWeb.model.BulletinVersionInfo;
import com.quadavio.webviewPlugin.akWeb.model.JsSyncBulletinInfo;
import com.quadavio.webviewPlugin.akWeb.model.PopupVersionInfo;
import com.quadavio.webviewPlugin.utils.PreferenceUtils;
import com.quadavio.webviewPlugin.utils.log.ULog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinRedDotManager {
    public static final String TAG = "RedDotManager";

    /**
     * Red dot rules: 0 clears the dot once each online bulletin is opened, and 1 clears it only
     * once each is read. Any other value never shows the dot.
     */
    public static final int RED_DOT_TYPE_DISMISS_BY_ONLY_OPEN = 0;
    public static final int RED_DOT_TYPE_DISMISS_BY_READ_ALL = 1;

    private BulletinRedDotManager() {

    }

    private static class SingletonHolder {
        private static final BulletinRedDotManager INSTANCE = new BulletinRedDotManager();
    }

    public static BulletinRedDotManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * versionInfo must be non-null, because it is logged before any check.
     */
    private BulletinRedDotResult checkRedDotAndPopupBulletinState(Context context, int redDotType, BulletinVersionInfo versionInfo) {
        ULog.d(TAG, "requestPopupAndRedDot():redDotType:"
                + redDotType
                + ",bulletin:"
                + versionInfo.toString());

        BulletinRedDotResult dotResult = new BulletinRedDotResult();

        switch (redDotType) {
            // 仅限公告打开时红点消除
            case RED_DOT_TYPE_DISMISS_BY_ONLY_OPEN:
                dotResult.showRedDot = BulletinCacheManager.getInstance().checkBuiltinUnOpenState(versionInfo.onlineList);
                break;
            // 公告已读时，关闭红点
            case RED_DOT_TYPE_DISMISS_BY_READ_ALL:
                dotResult.showRedDot = BulletinCacheManager.getInstance().checkBuiltinUnReadState(versionInfo.onlineList);
                break;
            default:
                dotResult.showRedDot = false;
                break;
        }

        // A popup is due when the server's popupVersion is higher than the version stored under
        // the same key. With nothing stored, any non-zero version counts. Example: server 3 with
        // stored 2 gives true, server 2 with stored 2 gives false, and server 0 with nothing
        // stored gives false.
        boolean requestShowPopup = false;
        PopupVersionInfo requestPopupVerisonInfo = versionInfo.popupVerisonInfo;
        if (requestPopupVerisonInfo != null) {
            PopupVersionInfo localPopupVersion = getPopupVersionInfo(context, requestPopupVerisonInfo.key);
            if (localPopupVersion == null) {
                if (requestPopupVerisonInfo.popupVersion != 0) {
                    requestShowPopup = true;
                }
                ULog.d(TAG, "requestPopupAndRedDot():localPopupVersion=null! return showPopup = true!:");
            } else {
                ULog.d(TAG, "requestPopupAndRedDot():requestPopupVersion:"
                        + requestPopupVerisonInfo.toString());
                ULog.d(TAG, "requestPopupAndRedDot():localPopupVersion:"
                        + localPopupVersion.toString());
                if (requestPopupVerisonInfo.popupVersion > localPopupVersion.popupVersion) {
                    requestShowPopup = true;
                }
            }
        }

        // Separately from versions, any popup-list bulletin that is not cached or not yet marked
        // isPopup also forces the popup, so the two results are OR-ed.
        boolean requestIgnoreStateUnPopup = BulletinCacheManager.getInstance().checkBuiltinUnPopupState(versionInfo.popupList);
        dotResult.showPopup = requestShowPopup || requestIgnoreStateUnPopup;

        return dotResult;
    }

    /**
     * Returns the cached read bulletins of the online list followed by those of the popup list.
     * When the online scan gives null, the popup results are dropped. Example: an empty online
     * list and a popup list with two read items yields null.
     */
    public List<Bulletin> getAllReadBuiltin(JsSyncBulletinInfo jsSyncBulletinInfo) {

        ULog.d(TAG, "getAllReadBuiltin()");
        List<Bulletin> onlineBulList = null;
        if (jsSyncBulletinInfo == null) {
            return onlineBulList;
        } else {
            onlineBulList = BulletinCacheManager.getInstance().getAllReadBuiltin(jsSyncBulletinInfo.onlineList);
            List<Bulletin> popupBulList = BulletinCacheManager.getInstance().getAllReadBuiltin(jsSyncBulletinInfo.popupList);
            if (onlineBulList != null && popupBulList != null && !popupBulList.isEmpty()) {
                onlineBulList.addAll(popupBulList);
            }
        }

        return onlineBulList;
    }

    /**
     * Parses the preference stored under the given key. A missing or empty value gives null, which
     * the popup check treats as no version seen yet.
     */
    public PopupVersionInfo getPopupVersionInfo(Context context, String bulletinType) {
        ULog.d(TAG, "getPopupVersionInfo()");
        //SP.read
        String spVal = PreferenceUtils.getString(context, bulletinType, "");
        if (!TextUtils.isEmpty(spVal)) {
            return PopupVersionInfo.parse(spVal);
        }
        return null;
    }

    public void init(Context context) {
        BulletinCacheManager.getInstance().init(context);
    }

    public void requestPopupAndRedDot(Context context,
                                      String bulletinType,
                                      int redDotType,
                                      String url,
                                      BulletinRedDotCallback callback) {

        ULog.d(TAG, "requestPopupAndRedDot()");
        // A new client is built for each request. The call is enqueued, so the callback runs on an
        // OkHttp worker thread, not on the caller's thread.
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                ULog.d(TAG, "requestPopupAndRedDot():request error:" + e.toString());
                // Code -1 with a null result marks every failure path, and code 0 carries a
                // BulletinRedDotResult.
                callback.onResult(-1, null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.body() != null) {
                    String responseBody = response.body().string();
                    ULog.d(TAG, "requestPopupAndRedDot():response:" + responseBody);
                    try {
                        JSONObject rootObj = new JSONObject(responseBody);
                        // optJSONObject yields null when "data" is absent or is not an object, and
                        // that case is reported as a failure.
                        JSONObject dataObj = rootObj.optJSONObject("data");
                        if (dataObj != null) {
                            BulletinVersionInfo versionInfo = BulletinVersionInfo.parse(bulletinType, dataObj);
                            BulletinRedDotResult result = checkRedDotAndPopupBulletinState(context, redDotType, versionInfo);
                            callback.onResult(0, result);
                        } else {
                            callback.onResult(-1, null);
                        }
                    } catch (JSONException e) {
                        callback.onResult(-1, null);
                    }
                } else {
                    callback.onResult(-1, null);
                }
                // The body is closed after the callback has returned.
                response.body().close();
            }
        });
    }

    //========================================================================
    // public methods
    //========================================================================

    public void setPopupVersionInfo(Context context, PopupVersionInfo popupVersionInfo) {
        ULog.d(TAG, "setPopupVersion()");
        // The version is saved only with a context, a non-null info and a non-empty key. That key
        // is also the preference name that getPopupVersionInfo reads back.
        if (context != null && popupVersionInfo != null && !TextUtils.isEmpty(popupVersionInfo.key)) {
            //SP.save
            PreferenceUtils.setString(context, popupVersionInfo.key, popupVersionInfo.toJson());
        }
    }

    public void updateBulletinStateWhenOpen(Context context, JsSyncBulletinInfo jsSyncBulletinInfo) {

        ULog.d(TAG, "updateBulletinList()");

        if (jsSyncBulletinInfo != null) {
            if (jsSyncBulletinInfo.onlineList != null && !jsSyncBulletinInfo.onlineList.isEmpty()) {
                // The cached copy is preferred so that flags it already holds, such as isRead,
                // survive. The incoming bulletin is stored only when nothing is cached for its
                // key.
                List<Bulletin> bulletins = new ArrayList<>();
                for (Bulletin bulletin : jsSyncBulletinInfo.onlineList) {
                    Bulletin cacheBulletin = BulletinCacheManager.getInstance().get(bulletin.getKey());
                    if (cacheBulletin != null) {
                        cacheBulletin.isOpen = true;
                        bulletins.add(cacheBulletin);
                    } else {
                        bulletin.isOpen = true;
                        bulletins.add(bulletin);
                    }
                }
                BulletinCacheManager.getInstance().putList(bulletins);
            }

            if (jsSyncBulletinInfo.popupList != null && !jsSyncBulletinInfo.popupList.isEmpty()) {
                // Popup-list bulletins get both isOpen and isPopup, which clears them for
                // checkBuiltinUnPopupState as well as for the open check.
                List<Bulletin> bulletins = new ArrayList<>();
                for (Bulletin bulletin : jsSyncBulletinInfo.popupList) {
                    Bulletin cacheBulletin = BulletinCacheManager.getInstance().get(bulletin.getKey());
                    if (cacheBulletin != null) {
                        cacheBulletin.isOpen = true;
                        cacheBulletin.isPopup = true;
                        bulletins.add(cacheBulletin);
                    } else {
                        bulletin.isOpen = true;
                        bulletin.isPopup = true;
                        bulletins.add(bulletin);
                    }
                }
                BulletinCacheManager.getInstance().putList(bulletins);
            }

            // Storing this version means the next request shows the popup only when the server
            // sends a higher version.
            BulletinRedDotManager.getInstance().setPopupVersionInfo(context, jsSyncBulletinInfo.popupVerisonInfo);
        }
    }

    public void updateBulletinStateWhenRead(Bulletin bulletin) {
        ULog.d(TAG, "updateBulletinReadState():bulletin=" + bulletin.toString());
        // Updating the cached copy keeps its isOpen and isPopup flags. bulletin must be non-null,
        // because it is logged first.
        Bulletin cacheBulletin = BulletinCacheManager.getInstance().get(bulletin.getKey());
        // not cached yet: store the given bulletin as read
        if (cacheBulletin == null) {
            cacheBulletin = bulletin;
        }
        cacheBulletin.isRead = true;
        BulletinCacheManager.getInstance().put(cacheBulletin);
    }
}
