/*
 * Forwards SDK events to a Unity-side context, turning each into a named callback with a string
 * payload through sendCallback. onResult maps numeric result codes to callback names and sends
 * them on the main thread, while the other handlers call sendCallback directly on whichever thread
 * invokes them. Normal login, switch-account-with-info and authentication results all reach the
 * game under the same name, "OnLoginSuc".
 */
package com.u8.sdk;

import android.util.Log;

import com.u8.sdk.base.IU8SDKListener;
import com.u8.sdk.verify.UToken;

import java.util.List;

import org.json.JSONObject;

public class UnityU8SDKListener implements IU8SDKListener {

    /**
     * Receives every callback; assigned once by the constructor.
     */
    private U8UnityContext context;

    public UnityU8SDKListener(U8UnityContext context) {
        this.context = context;
    }

    private boolean isSwitchAccount= false;

    @Override
    public void onResult(final int code, final String msg) {

        // Posted to the main thread before dispatch. For example, code 10 sends "OnPaySuc" with
        // msg, and any code not listed is logged and dropped.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case 1:
                        context.sendCallback("OnInitSuc", msg);
                        break;
                    case 2:
                        context.sendCallback("OnInitFail", msg);
                        break;
                    case 5:{
                        context.sendCallback("OnLoginFail", msg);
                        break;
                    }
                    case 11: {
                        context.sendCallback("OnPayFail", msg);
                        break;
                    }
                    case 54: {
                        context.sendCallback("OnExtraInfo", msg);
                        break;
                    }
                    case 53: {
                        context.sendCallback("OnSDKError", msg);
                        break;
                    }
                    case 10:{
                        context.sendCallback("OnPaySuc", msg);
                        break;
                    }
                    default:
                        Log.e("UnityU8SDKListener", "unsupported callback type");
                        break;
                }
            }
        });

    }

    /**
     * Per-order pay results are not forwarded; payment outcomes reach the game only through
     * onResult codes 10 and 11.
     */
    @Override
    public void onSinglePayResult(int code, U8Order order) {
    }

    @Override
    public void onProductQueryResult(List<ProductQueryResult> list) {

    }

    @Override
    public void onLoginResult(String result) {
        context.sendCallback("OnLoginSuc", result);
    }

    @Override
    public void onSwitchAccount(String accountInfo) {
        // Reported under the same name as an ordinary login, so the game cannot tell the two apart
        // by name.
        context.sendCallback("OnLoginSuc", accountInfo);
    }

    @Override
    public void onSwitchAccount() {
        // The no-argument variant sends a null payload.
        context.sendCallback("OnSwitchAccount", null);
    }

    @Override
    public void onLogout() {
        context.sendCallback("OnLogout", null);
    }

    @Override
    public void onAuthResult(final UToken authResult) {

        // isSuc and isSwitchAccount are always included; user fields are added only on success.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("isSuc", authResult.isSuc());
            jsonObject.put("isSwitchAccount", isSwitchAccount);
            if(authResult.isSuc()){
                jsonObject.put("userID",authResult.getUserID());
                jsonObject.put("sdkUserID", authResult.getSdkUserID());
                jsonObject.put("username",authResult.getUsername());
                jsonObject.put("sdkUsername",authResult.getSdkUsername());
                jsonObject.put("token",authResult.getToken());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Sent even if put threw, carrying whatever fields were added before the exception.
        context.sendCallback("OnLoginSuc", jsonObject.toString());
    }
}
