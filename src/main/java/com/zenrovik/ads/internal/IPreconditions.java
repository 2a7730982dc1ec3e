/*
 * Tells whether an image comes from the network. It gives false for a null image and for sources
 * that are not http or https, such as file URLs.
 */
package com.zenrovik.ads.internal;

import android.webkit.URLUtil;

import com.zenrovik.ads.internal.model.Image;

public interface IPreconditions {

    static boolean isDownloadServiceSource(Image image) {
        return image != null && URLUtil.isNetworkUrl(image.getSource());
    }
}
