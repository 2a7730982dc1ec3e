/*
 * Download item for an image, whose source is simply its URL.
 */
package com.zenrovik.ads.internal.model;

public class Image extends DownloadItem {

    public Image(String source) {
        super(source);
    }

    public String getSource() {
        return getUrl();
    }
}
