package com.taltator.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

/**
 * 桥接抽象类
 */
public abstract class AbsSDKUnityBridge {

    /**
     * 发送消息至 Unity 中的 sdk 接受者
     * @param activity 当前 Activity
     * @param functionName 接收消息的方法
     * @param msg 消息内容 json string 类型
     */
    protected static void sendMessageToUnity(Activity activity, String functionName, String msg) {
        // Every message goes to the Unity GameObject named exactly "norravia_bridge"; renaming that
        // object on the Unity side stops delivery. The activity argument plays no part in routing.
        UnityPlayer.UnitySendMessage("norravia_bridge", functionName, msg);
    }

    /**
     * 储存摄像机节点名称
     * @param context 上下文
     * @param name    名称
     */
    protected static void setCameraName(Context context, String name) {
        // The file name and "camera" key must stay identical to those read in getCameraName.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SzSDK_UnityBridge", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("camera", name).apply();
    }

    /**
     * 获取摄像机节点名称
     * @param context 上下文
     * @return 名称
     */
    protected static String getCameraName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SzSDK_UnityBridge", Context.MODE_PRIVATE);
        // Returns an empty string until a name has been stored.
        return sharedPreferences.getString("camera", "");
    }
}
