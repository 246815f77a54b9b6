/*
 * Writes SDK messages to Android's error log under tag NT_SDK, once printing is enabled.
 */
package com.quadavio.notification.utils;

import android.util.Log;

public class LogHelper
{
    public static void Log(String message)
    {
        if (isPrint)
        {
            Log.e("NT_SDK", message);
        }
    }

    /**
     * Off by default; only this package can enable it.
     */
    private static boolean isPrint = false;

    static void setIsPrint(boolean isPrint)
    {
        LogHelper.isPrint = isPrint;
    }
}
