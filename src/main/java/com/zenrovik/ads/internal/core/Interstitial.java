/*
 * Logs the same events as RewardedVideo, but with event names prefixed by interstitial; there is
 * one shared instance.
 */
package com.zenrovik.ads.internal.core;

public class Interstitial extends RewardedVideo {
    private static final Interstitial sInstance = new Interstitial();

    private Interstitial() {
        super("interstitial");
    }

    public static Interstitial getInstance() {
        return sInstance;
    }
}
