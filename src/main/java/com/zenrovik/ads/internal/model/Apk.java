/*
 * Download item for an APK file; the installer opens it from its storage path.
 */
package com.zenrovik.ads.internal.model;

public class Apk extends DownloadItem {

    public Apk(String url) {
        super(url);
    }
}
