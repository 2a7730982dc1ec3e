/*
 * Serves web requests from disk. Each network URL maps to one file under the cache's wudi_ad/web
 * directory; the file is downloaded on the first request and read from disk afterwards. Only the
 * Builder creates an instance, taking the context whose cache directory is used.
 */
package com.zenrovik.ads.internal.cache;

import android.content.Context;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.core.DownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;
import java.util.UUID;

public class WebViewCacheInterceptor {
    private final File mCacheDir;

    private WebViewCacheInterceptor(Builder builder) {
        mCacheDir = new File(builder.mContext.getCacheDir(), "wudi_ad/web");
    }

    public WebResourceResponse interceptRequest(String url) {
        if (!URLUtil.isNetworkUrl(url)) {
            return null;
        }
        // A name-based UUID of the URL bytes gives a stable file name, so the same URL always hits
        // the same file even if the URL holds characters a file name cannot.
        final File file = new File(mCacheDir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
        try {
            // On a miss the download runs synchronously on the calling thread; later calls for the
            // URL reuse the file without a request.
            if (!file.exists()) {
                DownloadManager.fetch(url, file);
            }
            // The MIME type is guessed from the URL's extension and may be null. A null encoding
            // is left for the WebView to decide.
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(url), null,
                    new FileInputStream(file));
        } catch (Exception e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
