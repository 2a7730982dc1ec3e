/*
 * Callback that is handed to WudiAd.init and signalled through onInitialized when initialization
 * finishes.
 */
package com.zenrovik.ads;

public interface SdkInitializedListener {
    void onInitialized();
}
