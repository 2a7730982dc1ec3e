/*
 * WebView whose client routes every resource request through the shared cache interceptor. Pages
 * load from files in the cache directory once fetched, and a null from the interceptor lets the
 * WebView load the URL normally.
 */
package com.zenrovik.ads.internal.cache;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CacheWebView extends WebView {

    public CacheWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }
        });
    }
}
