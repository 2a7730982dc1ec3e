/*
 * Holds the advertising ID, read reflectively from Google Play services so the SDK runs without
 * that library. Any failure, including a missing class, keeps the previous value and only logs the
 * error.
 */
package com.zenrovik.ads.internal.core;

import android.content.Context;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.Log;

public class AdvertisingId {

    public static class Holder {
        /**
         * Volatile, so a value written on one thread is seen by readers on others.
         */
        private static volatile String sAdvertisingTrackingId;

        public static String getAdvertisingTrackingId() {
            return sAdvertisingTrackingId;
        }

        public static void create() {
            try {
                // A static method is invoked with a null receiver. This call is known to block, so
                // it belongs off the main thread.
                final Object info = Class.forName(
                                "com.google.android.gms.ads.identifier.AdvertisingIdClient")
                        .getMethod("getAdvertisingIdInfo", Context.class)
                        .invoke(null, WudiAd.getContext());
                sAdvertisingTrackingId = (String) info.getClass().getMethod("getId").invoke(info);
            } catch (Throwable throwable) {
                Log.printStackTrace(throwable);
            }
        }
    }
}
