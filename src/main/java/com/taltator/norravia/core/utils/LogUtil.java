/*
 * Forwards debug, info and error messages to Android's log under one fixed tag.
 */
package com.taltator.norravia.core.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "TaltatorSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
