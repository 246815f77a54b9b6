package com.taltator.norravia.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taltator.norravia.core.utils.GsonUtils;

/**
 * The logged-in user, kept in the app's preferences; a guest account made on this device is also
 * kept as the local guest.
 */
public class UserConfig {
    public static final String PLATFORM_GUEST = "guest";

    public String loginUid = "";
    public String loginToken = "";
    public String loginPlatform = "";
    public String taltatorPassName = "";
    public String birth = "";
    /** A guest's own key, its token at login. */
    public String guestKey = "";

    private static SharedPreferences sp() {
        return GameApplication.getApplication().getSharedPreferences("taltator_sdk_user", Context.MODE_PRIVATE);
    }

    /**
     * Never null: an empty user when nobody is logged in.
     */
    public static UserConfig getCurrentUser() {
        UserConfig user = GsonUtils.gsonToBean(sp().getString("current_user", ""), UserConfig.class);
        return user == null ? new UserConfig() : user;
    }

    public static UserConfig getLocalGuest() {
        return GsonUtils.gsonToBean(sp().getString("guest_user", ""), UserConfig.class);
    }

    public String getLoginUid() {
        return loginUid;
    }

    public boolean isGuestUser() {
        return PLATFORM_GUEST.equals(loginPlatform);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(loginToken);
    }

    public boolean isLoginLocalGuest() {
        UserConfig guest = getLocalGuest();
        return isGuestUser() && guest != null && TextUtils.equals(guest.loginUid, loginUid);
    }

    /**
     * Saves this user as the current one, and a guest also as the local guest.
     */
    public void save() {
        SharedPreferences.Editor editor = sp().edit().putString("current_user", GsonUtils.gsonToString(this));
        if (isGuestUser()) {
            editor.putString("guest_user", GsonUtils.gsonToString(this));
        }
        editor.apply();
    }

    public void removeCurrentUser() {
        sp().edit().remove("current_user").apply();
    }

    public void removeGuestAndCurrentUser() {
        sp().edit().remove("current_user").remove("guest_user").apply();
    }
}
