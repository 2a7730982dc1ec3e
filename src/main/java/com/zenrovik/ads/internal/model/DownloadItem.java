/*
 * Pairs a URL with a failure counter for retries. The storage path sits under the cache's wudi_ad
 * directory and is a name-based UUID of the URL, so the same URL always maps to the same file. It
 * needs a context from WudiAd.init.
 */
package com.zenrovik.ads.internal.model;

import com.zenrovik.ads.WudiAd;

import java.io.File;
import java.util.UUID;

public class DownloadItem {

    private final String url;
    private int failures;

    public DownloadItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getStoragePath() {
        return new File(WudiAd.getContext().getCacheDir(),
                "wudi_ad/" + UUID.nameUUIDFromBytes(url.getBytes())).getPath();
    }

    public int addFailure() {
        return ++failures;
    }
}
