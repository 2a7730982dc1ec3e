/*
 * Keeps SDK flags in a private preferences file named wudi_ad, opened through the context set by
 * WudiAd.init. The age flag is only ever set to true here. Apply writes to disk in the background,
 * while later reads see the new value at once. getVersion returns null when nothing was stored.
 */
package com.zenrovik.ads.internal.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrovik.ads.WudiAd;

public class WudiPre {

    private static SharedPreferences get() {
        return WudiAd.getContext().getSharedPreferences("wudi_ad", Context.MODE_PRIVATE);
    }

    public static void setAgeCollected() {
        get().edit().putBoolean("age_collected", true).apply();
    }

    public static boolean isAgeCollected() {
        return get().getBoolean("age_collected", false);
    }

    public static String getVersion() {
        return get().getString("version", null);
    }
}
