/*
 * Stand-in for the U8 SDK framework (the channel SDK host, not rebuilt here); see U8SDK.
 */
package com.u8.sdk.verify;

/**
 * The result of a login check: failed (no user), or the user's ids, names and token.
 */
public class UToken {
    private final boolean suc;
    private int userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;

    public UToken() {
        this.suc = false;
    }

    public UToken(int userID, String sdkUserID, String username, String sdkUsername, String token) {
        this.suc = true;
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public int getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public String getToken() {
        return token;
    }
}
