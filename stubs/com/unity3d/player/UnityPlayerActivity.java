/*
 * Stand-in for the Unity engine's player activity (not Unity): a plain Activity that the game's
 * main activity extends.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
