/*
 * Thin wrapper over android.util.Log. Stack traces always go to the fixed tag, with the
 * throwable's string as the message.
 */
package com.zenrovik.ads.internal;

public class Log {
    private static final String TAG = "WudiAd";

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void printStackTrace(Throwable throwable) {
        android.util.Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
