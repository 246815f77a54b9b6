/*
 * Stand-in for the U8 SDK framework (the channel SDK host, not rebuilt here): keeps the listener
 * it is given last, runs tasks on the main thread, reports init success (code 1), and passes the
 * results that a channel dispatches on to the listener.
 */
package com.u8.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.u8.sdk.base.IU8SDKListener;
import com.u8.sdk.verify.UToken;

public class U8SDK {
    private static final U8SDK instance = new U8SDK();
    private IU8SDKListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static U8SDK getInstance() {
        return instance;
    }

    public void setSDKListener(IU8SDKListener listener) {
        this.listener = listener;
    }

    public void init(Activity activity) {
        onResult(1, "init success");
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void onResult(int code, String msg) {
        listener.onResult(code, msg);
    }

    public void onLoginResult(String result) {
        listener.onLoginResult(result);
    }

    public void onSwitchAccount(String accountInfo) {
        listener.onSwitchAccount(accountInfo);
    }

    public void onSwitchAccount() {
        listener.onSwitchAccount();
    }

    public void onLogout() {
        listener.onLogout();
    }

    public void onAuthResult(UToken token) {
        listener.onAuthResult(token);
    }
}
