/*
 * Supplies a stable device id and converts pixels to density-independent pixels. getDeviceId
 * prefers the system's ANDROID_ID; without one it reads, or on first call creates and stores, a
 * random UUID in private preferences, so the fallback id survives restarts.
 */
package com.taltator.norravia.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.taltator.norravia.core.config.GameApplication;

import java.util.UUID;

public class DeviceUtils {

    /**
     * ANDROID_ID, or a random id kept in the app's preferences where the device gives none.
     */
    public static String getDeviceId() {
        Context context = GameApplication.getApplication();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("taltator_device", Context.MODE_PRIVATE);
        id = sp.getString("device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static int px2dip(Context context, float px) {
        // Adding 0.5 before the int cast rounds to nearest: at density 2.0, 31 px gives 16 and 30
        // px gives 15.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
