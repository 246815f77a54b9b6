/*
 * Builds a parameter map for each user endpoint and posts it through NetManager, which hands the
 * parsed reply to the callback. login and userDetail take their credentials from the caller.
 * setBirthday instead reads the uid and token of the user saved in UserConfig, so it reaches an
 * account only if one was saved first. userDetail wraps the caller's LoginCallBack in a CallBack
 * adapter that turns each ResponseMod into a NetResponseMod before passing it on.
 */
package com.taltator.norravia.core.base;

import com.google.gson.reflect.TypeToken;
import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.model.UserDetailEntity;
import com.taltator.norravia.core.net.CallBack;
import com.taltator.norravia.core.net.LoginCallBack;
import com.taltator.norravia.core.net.NetManager;
import com.taltator.norravia.core.net.NetResponseMod;
import com.taltator.norravia.core.net.ResponseMod;

import java.util.HashMap;

/**
 * User calls to the SDK server.
 */
public class BaseUserService {

    /**
     * Logs in the account of platform and token; an unknown one is created only when asked.
     */
    public void login(String platform, String token, boolean create, CallBack<UserDetailEntity> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        params.put("token", token);
        // The flag goes into the map as a Boolean, not as text, and the reply is parsed into a
        // UserDetailEntity.
        params.put("create", create);
        NetManager.post("/user/login", params, UserDetailEntity.class, callBack);
    }

    public void userDetail(String platform, String uid, String token, final LoginCallBack<UserDetailEntity> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        params.put("uid", uid);
        params.put("token", token);
        // An adapter is needed because NetManager.post takes a CallBack while the caller holds a
        // LoginCallBack; success and failure each map straight across.
        NetManager.post("/user/detail", params, UserDetailEntity.class, new CallBack<UserDetailEntity>() {
            @Override
            public void onSuccess(ResponseMod<UserDetailEntity> responseMod) {
                callBack.onSuccess(NetResponseMod.of(responseMod));
            }

            @Override
            public void onFail(ResponseMod<UserDetailEntity> responseMod) {
                callBack.onFail(NetResponseMod.of(responseMod));
            }
        });
    }

    /**
     * Sends the current user's birthday (yyyyMMdd).
     */
    public void setBirthday(String birth, CallBack<HashMap<String, Object>> callBack) {
        // getCurrentUser never returns null, so with nobody logged in the request still goes out,
        // with empty uid and token.
        UserConfig user = UserConfig.getCurrentUser();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", user.loginUid);
        params.put("token", user.loginToken);
        params.put("birth", birth);
        // The anonymous TypeToken subclass keeps the generic type HashMap<String, Object> at run
        // time, so the reply parses into that map type.
        NetManager.post("/user/birthday", params, new TypeToken<HashMap<String, Object>>() { }.getType(), callBack);
    }
}
