/*
 * Holds SDK configuration settings mapped from JSON through Gson's @SerializedName, so each field
 * is filled from the exact, case-sensitive key in its annotation rather than from its Java name.
 * Every field uses a wrapper type (String, Integer, Boolean), so a key absent from the JSON leaves
 * the field null instead of 0 or false. The getters and setters only read and write the fields,
 * with no checks or conversion.
 */
package com.norravia.sdkcall.tools.entity;

import com.google.gson.annotations.SerializedName;

public class SDKConfigSettingEntity {

    /**
     * Plain labels equal to the "Release" and "Test" prefixes of the URL keys below; nothing in
     * this class reads them.
     */
    public static final String URL_TYPE_PROD="Release";
    public static final String URL_TYPE_TEST="Test";

    /**
     * Renaming a Java field leaves parsing unchanged, but editing a key string here makes Gson
     * stop filling that field, and it then stays null without any error.
     */
    @SerializedName("Amazon_ApiKey")
    private String amazon_ApiKey;
    @SerializedName("CSEmailDesc")
    private String cSEmailDesc;
    @SerializedName("CSWebDesc")
    private String cSWebDesc;
    /**
     * Integer rather than int, so a missing "Environment" key gives null; unboxing it into an int
     * would throw.
     */
    @SerializedName("Environment")
    private Integer environment;
    @SerializedName("FBAppID")
    private String fBAppID;
    @SerializedName("HS_AndroidAppID")
    private String hS_AndroidAppID;
    @SerializedName("HS_ApiKey")
    private String hS_ApiKey;
    @SerializedName("HS_Domain")
    private String hS_Domain;
    @SerializedName("HS_IOSAppID")
    private String hS_IOSAppID;
    @SerializedName("HS_NeedSdCardPermiss")
    private Boolean hS_NeedSdCardPermiss;
    @SerializedName("IdfaTip")
    private String idfaTip;
    /**
     * The field name starts with a capital letter, but binding goes by the annotated key
     * "IsSandbox", and the accessors are getIsSandbox and setIsSandbox.
     */
    @SerializedName("IsSandbox")
    private Boolean IsSandbox;
    @SerializedName("IsShowDebugLog")
    private Boolean IsShowDebugLog;
    @SerializedName("OneStore_PublicKey")
    private String oneStore_PublicKey;
    /**
     * Also an Integer that can be null when the key is missing.
     */
    @SerializedName("PayStoreID")
    private Integer payStoreID;
    /**
     * The release values come as a pair, ReleaseURL and ReleaseURL_LB, matching the TestURL and
     * TestURL_LB pair below.
     */
    @SerializedName("ReleaseURL")
    private String releaseURL;
    @SerializedName("ReleaseURL_LB")
    private String releaseURL_LB;
    @SerializedName("TWKey")
    private String tWKey;
    @SerializedName("TestURL")
    private String testURL;
    @SerializedName("TestURL_LB")
    private String testURL_LB;
    /**
     * The JSON key is all upper-case "VERSION", so a lower-case "version" in the input would not
     * be matched.
     */
    @SerializedName("VERSION")
    private String vERSION;


    public String getAmazon_ApiKey() {
        return amazon_ApiKey;
    }

    public String getCSEmailDesc() {
        return cSEmailDesc;
    }

    public String getCSWebDesc() {
        return cSWebDesc;
    }

    public Integer getEnvironment() {
        return environment;
    }

    public String getFBAppID() {
        return fBAppID;
    }

    public String getHS_AndroidAppID() {
        return hS_AndroidAppID;
    }

    public String getHS_ApiKey() {
        return hS_ApiKey;
    }

    public String getHS_Domain() {
        return hS_Domain;
    }

    public String getHS_IOSAppID() {
        return hS_IOSAppID;
    }

    public Boolean getHS_NeedSdCardPermiss() {
        return hS_NeedSdCardPermiss;
    }

    public String getIdfaTip() {
        return idfaTip;
    }

    /**
     * Can return null when the key was absent; Boolean.TRUE.equals(getIsSandbox()) treats that
     * case as false without risking an unboxing exception.
     */
    public Boolean getIsSandbox() {
        return IsSandbox;
    }

    public Boolean getIsShowDebugLog() {
        return IsShowDebugLog;
    }

    public String getOneStore_PublicKey() {
        return oneStore_PublicKey;
    }

    public Integer getPayStoreID() {
        return payStoreID;
    }

    public String getReleaseURL() {
        return releaseURL;
    }

    public String getReleaseURL_LB() {
        return releaseURL_LB;
    }

    public String getTWKey() {
        return tWKey;
    }

    public String getTestURL() {
        return testURL;
    }

    public String getTestURL_LB() {
        return testURL_LB;
    }

    public String getVERSION() {
        return vERSION;
    }

    public void setAmazon_ApiKey(String amazon_ApiKey) {
        this.amazon_ApiKey = amazon_ApiKey;
    }

    public void setCSEmailDesc(String cSEmailDesc) {
        this.cSEmailDesc = cSEmailDesc;
    }

    public void setCSWebDesc(String cSWebDesc) {
        this.cSWebDesc = cSWebDesc;
    }

    public void setEnvironment(Integer environment) {
        this.environment = environment;
    }

    public void setFBAppID(String fBAppID) {
        this.fBAppID = fBAppID;
    }

    public void setHS_AndroidAppID(String hS_AndroidAppID) {
        this.hS_AndroidAppID = hS_AndroidAppID;
    }

    public void setHS_ApiKey(String hS_ApiKey) {
        this.hS_ApiKey = hS_ApiKey;
    }

    public void setHS_Domain(String hS_Domain) {
        this.hS_Domain = hS_Domain;
    }

    public void setHS_IOSAppID(String hS_IOSAppID) {
        this.hS_IOSAppID = hS_IOSAppID;
    }

    public void setHS_NeedSdCardPermiss(Boolean hS_NeedSdCardPermiss) {
        this.hS_NeedSdCardPermiss = hS_NeedSdCardPermiss;
    }

    public void setIdfaTip(String idfaTip) {
        this.idfaTip = idfaTip;
    }

    public void setIsSandbox(Boolean IsSandbox) {
        this.IsSandbox = IsSandbox;
    }

    public void setIsShowDebugLog(Boolean IsShowDebugLog) {
        this.IsShowDebugLog = IsShowDebugLog;
    }

    public void setOneStore_PublicKey(String oneStore_PublicKey) {
        this.oneStore_PublicKey = oneStore_PublicKey;
    }

    public void setPayStoreID(Integer payStoreID) {
        this.payStoreID = payStoreID;
    }

    public void setReleaseURL(String releaseURL) {
        this.releaseURL = releaseURL;
    }

    public void setReleaseURL_LB(String releaseURL_LB) {
        this.releaseURL_LB = releaseURL_LB;
    }

    public void setTWKey(String tWKey) {
        this.tWKey = tWKey;
    }

    public void setTestURL(String testURL) {
        this.testURL = testURL;
    }

    public void setTestURL_LB(String testURL_LB) {
        this.testURL_LB = testURL_LB;
    }

    public void setVERSION(String vERSION) {
        this.vERSION = vERSION;
    }

}
