/*
 * Forwards installer requests to the ResourceManager singleton. WudiAd.init installs one of these
 * before initialization starts.
 */
package com.zenrovik.ads.internal.core;

public class ResourceApiWrapper implements ResourceApi {

    @Override
    public void launchAppInstaller(Object downloadItem) {
        ResourceManager.getInstance().launchAppInstaller(downloadItem);
    }
}
