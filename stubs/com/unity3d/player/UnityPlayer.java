/*
 * Stand-in for the Unity engine's player (not Unity): UnitySendMessage prints one line
 * "UnitySendMessage <obj> <method> <msg>" instead of calling into a game object.
 */
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("UnitySendMessage " + obj + " " + method + " " + msg);
    }
}
