/*
 * Calls that report to the ad server: registration, event log, age answer and installed-app check.
 */
package com.zenrovik.ads.internal.core;

public interface ReportApi {
    void register();

    void log(String event, String info);

    void reportAge(boolean eighteen);

    void deviceAppCheck();
}
