/*
 * Public entry point to the SDK. Init first stores the application context statically, then points
 * the API client at the server URL and installs the resource API. Only after those steps does it
 * start ResourceManager initialization, so the context and the service already exist when that
 * starts.
 */
package com.zenrovik.ads;

import android.content.Context;

import com.zenrovik.ads.internal.core.ApiManager;
import com.zenrovik.ads.internal.core.ResourceApiWrapper;
import com.zenrovik.ads.internal.core.ResourceManager;

public class WudiAd {
    private static Context sContext;

    public static void init(Context context, String serverUrl, SdkInitializedListener listener) {
        sContext = context.getApplicationContext();
        ApiManager.getInstance().setServerUrl(serverUrl);
        ResourceManager.getInstance().setResourceApi(new ResourceApiWrapper());
        ResourceManager.getInstance().init(sContext, listener);
    }

    /**
     * Returns null until init has run. Every helper that reads the context assumes init came
     * first.
     */
    public static Context getContext() {
        return sContext;
    }
}
