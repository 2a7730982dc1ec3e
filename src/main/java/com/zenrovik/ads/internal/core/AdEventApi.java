/*
 * Player lifecycle events for one ad format: started, completed, clicked, closed and error. Only
 * start and error carry adConfig, only error carries shouldDownload, and closed takes no activity.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;

import com.zenrovik.ads.internal.model.UICampaign;

public interface AdEventApi {
    void dispatchPlayerStarted(Activity context, UICampaign campaign, String adConfig);

    void dispatchPlayerCompleted(Activity context, UICampaign campaign);

    void dispatchPlayerClicked(Activity context, UICampaign campaign);

    void dispatchPlayerClosed(UICampaign campaign);

    void dispatchPlayerError(Activity context, UICampaign campaign, String adConfig, boolean shouldDownload);
}
