/*
 * getDeviceInfo builds a JSON string of advertising ID, device model, OS release and package name.
 * safeRun runs a task and logs anything it throws instead of rethrowing it.
 */
package com.zenrovik.ads.internal;

import android.os.Build;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.core.AdvertisingId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Utils {

    public static String getDeviceInfo() {
        final Map<String, String> info = new HashMap<>();
        // Null until AdvertisingId.Holder.create has stored an ID.
        info.put("advertising_id", AdvertisingId.Holder.getAdvertisingTrackingId());
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("package", WudiAd.getContext().getPackageName());
        return new JSONObject(info).toString();
    }

    public static void safeRun(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
        }
    }
}
