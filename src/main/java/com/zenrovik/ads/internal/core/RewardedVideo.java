/*
 * Turns player events into server log entries named adType_step, such as rewarded_video_started or
 * interstitial_clicked. Each entry carries a JSON info string with the campaign ID, plus the ad
 * config and download flag where the event has them. Every event creates a new Reporter and sends
 * one log call, and the activity argument goes unused. The package-private constructor lets
 * Interstitial reuse all of this with another prefix.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.model.UICampaign;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedVideo implements AdEventApi {
    private static final RewardedVideo sInstance = new RewardedVideo("rewarded_video");

    /**
     * Prefix for every event name this instance sends.
     */
    private final String mAdType;

    RewardedVideo(String adType) {
        mAdType = adType;
    }

    public static RewardedVideo getInstance() {
        return sInstance;
    }

    @Override
    public void dispatchPlayerStarted(Activity context, UICampaign campaign, String adConfig) {
        log("started", campaign, adConfig, null);
    }

    @Override
    public void dispatchPlayerCompleted(Activity context, UICampaign campaign) {
        log("completed", campaign, null, null);
    }

    @Override
    public void dispatchPlayerClicked(Activity context, UICampaign campaign) {
        log("clicked", campaign, null, null);
    }

    @Override
    public void dispatchPlayerClosed(UICampaign campaign) {
        log("closed", campaign, null, null);
    }

    @Override
    public void dispatchPlayerError(Activity context, UICampaign campaign, String adConfig, boolean shouldDownload) {
        log("error", campaign, adConfig, shouldDownload);
    }

    /**
     * shouldDownload is a boxed Boolean so events without a download flag can pass null.
     */
    private void log(String step, UICampaign campaign, String adConfig, Boolean shouldDownload) {
        try {
            // JSONObject.put with a null value leaves the key out. For example, error with a null
            // config and true gives {"id":"c1","shouldDownload":true}. A null campaign throws
            // NullPointerException here.
            new Reporter().log(mAdType + "_" + step, new JSONObject().put("id", campaign.getId())
                    .put("adConfig", adConfig).put("shouldDownload", shouldDownload).toString());
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }
}
