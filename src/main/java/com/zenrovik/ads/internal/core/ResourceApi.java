/*
 * Hook that opens the installer for a downloaded item, which it receives as a plain Object.
 */
package com.zenrovik.ads.internal.core;

public interface ResourceApi {
    void launchAppInstaller(Object downloadItem);
}
