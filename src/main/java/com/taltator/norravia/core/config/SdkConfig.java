/*
 * The area asset config, app config, store id and pid live only in static fields and are lost with
 * the process. The network-check URL, push records, push extra, under-age flag and accepted
 * agreement versions go to a private preferences file. That file is opened through
 * GameApplication, so those accessors need the application to exist first. Remote config lookups
 * go through getAppConfig, which never returns null. Agreement checks compare a server version
 * with the one stored by setAgreementAccepted under a key built from the agreement type.
 */
package com.taltator.norravia.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.taltator.norravia.core.model.AgreementReq;
import com.taltator.norravia.core.model.AgreementVersion;
import com.taltator.norravia.core.model.AppConfigEntity;
import com.taltator.norravia.core.model.AssetConfigEntity;
import com.taltator.norravia.core.model.PushNotificationBeen;
import com.taltator.norravia.core.utils.GsonUtils;

import java.util.HashMap;

/**
 * The SDK's settings: the current area's asset config and the app config in memory, the rest
 * kept in the app's preferences.
 */
public class SdkConfig {
    private static AssetConfigEntity.RegionsBean.AreaBean currentAssetConfig;
    private static AppConfigEntity appConfig;
    private static String sdkPid;
    private static String payStoreId;
    private static HashMap<Integer, PushNotificationBeen> pushNotifications;

    private static SharedPreferences sp() {
        return GameApplication.getApplication().getSharedPreferences("taltator_sdk_config", Context.MODE_PRIVATE);
    }

    public static AssetConfigEntity.RegionsBean.AreaBean getCurrentAssetConfig() {
        return currentAssetConfig;
    }

    public static void setCurrentAssetConfig(AssetConfigEntity.RegionsBean.AreaBean areaBean) {
        currentAssetConfig = areaBean;
    }

    /**
     * Never null: an empty config until init has fetched one.
     */
    public static AppConfigEntity getAppConfig() {
        // The fallback is a new object on each call and is never stored, so changes made to it are
        // lost.
        return appConfig == null ? new AppConfigEntity() : appConfig;
    }

    public static void setAppConfig(AppConfigEntity config) {
        appConfig = config;
    }

    public static String getRemoteConfig(String key) {
        HashMap<String, String> remote = getAppConfig().REMOTE_CONFIG;
        // Returns null both when there is no remote map and when the key is absent; callers cannot
        // tell the two apart.
        return remote == null ? null : remote.get(key);
    }

    public static String getAccessKeyId() {
        return getRemoteConfig("Access_Key_Id");
    }

    public static String getAccessKeySecret() {
        return getRemoteConfig("Access_Key_Secret");
    }

    public static String getSdkPid() {
        return sdkPid;
    }

    public static void setSdkPid(String pid) {
        sdkPid = pid;
    }

    public static String getPayStoreId() {
        return payStoreId;
    }

    public static void setPayStoreId(String storeId) {
        payStoreId = storeId;
    }

    public static boolean isTwChannel() {
        return AssetConfigEntity.ASSET_AREA_TW.equals(AssetConfigEntity.CURRENT_AREA);
    }

    public static String getNetCheckUrl() {
        return sp().getString("net_check_url", "");
    }

    public static void setNetCheckUrl(String json) {
        sp().edit().putString("net_check_url", json).apply();
    }

    /**
     * The cached push records by notification id; callers change the map in place and save it with
     * setPushNotifications.
     */
    public static synchronized HashMap<Integer, PushNotificationBeen> getPushNotifications() {
        // Synchronized on the class, like setPushNotifications, so the one-time load and a save
        // cannot interleave.
        if (pushNotifications == null) {
            // The map is read from preferences only on the first call. When the string gives no
            // map, the check below starts an empty one, so callers always receive a map.
            pushNotifications = GsonUtils.gsonToBean(sp().getString("push_notifications", ""),
                    new TypeToken<HashMap<Integer, PushNotificationBeen>>() { }.getType());
            if (pushNotifications == null) {
                pushNotifications = new HashMap<>();
            }
        }
        return pushNotifications;
    }

    public static synchronized void setPushNotifications(HashMap<Integer, PushNotificationBeen> map) {
        pushNotifications = map;
        // The field is set before the background apply, so reads in this process see the new map
        // at once.
        sp().edit().putString("push_notifications", GsonUtils.gsonToString(map)).apply();
    }

    public static String getPushExtra() {
        return sp().getString("push_extra", "");
    }

    public static void setPushExtra(String json) {
        sp().edit().putString("push_extra", json).apply();
    }

    public static boolean getUnderAgeAgrement() {
        return sp().getBoolean("under_age_agreement", false);
    }

    public static void setUnderAgeAgrement(boolean agreed) {
        sp().edit().putBoolean("under_age_agreement", agreed).apply();
    }

    /**
     * Records that the current user accepted this version of an agreement type.
     */
    public static void setAgreementAccepted(String type, int version) {
        // The key is "agreement_" plus the type, the same key isAgreementUpdate reads.
        sp().edit().putInt("agreement_" + type, version).apply();
    }

    public static boolean isAgreementUpdate(AgreementVersion agreementVersion, String type) {
        // Example: a server version of 3 with 2 stored gives true, and after
        // setAgreementAccepted(type, 3) it gives false. A type never accepted reads as 0, so any
        // positive version counts as an update. A null version object always gives false.
        return agreementVersion != null && agreementVersion.getVersion(type) > sp().getInt("agreement_" + type, 0);
    }

    public static boolean isUserAgreementUpdate(AgreementVersion agreementVersion) {
        return isAgreementUpdate(agreementVersion, AgreementReq.USER_AGREEMENT);
    }

    public static boolean isCreditAgreementUpdate(AgreementVersion agreementVersion) {
        return isAgreementUpdate(agreementVersion, AgreementReq.CREDIT_INVESTIGATION);
    }
}
