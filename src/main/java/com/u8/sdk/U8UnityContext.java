package com.u8.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.taltator.sdk.bridge.TaltatorSdkUnityBridge;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's main activity: hosts Unity, the U8 SDK (its results go to Unity through
 * UnityU8SDKListener) and the Taltator SDK.
 */
public class U8UnityContext extends UnityPlayerActivity {
    public static final String CALLBACK_GAMEOBJECT_NAME = "(u8sdk_callback)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        U8SDK.getInstance().setSDKListener(new UnityU8SDKListener(this));
        U8SDK.getInstance().init(this);
        TaltatorSdkUnityBridge.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        TaltatorSdkUnityBridge.onNewIntent(this, intent);
    }

    /**
     * A U8 result to Unity's callback object; a result without data sends an empty text.
     */
    public void sendCallback(String name, String jsonParams) {
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, name, jsonParams == null ? "" : jsonParams);
    }
}
