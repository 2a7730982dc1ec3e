/*
 * Process-wide singleton that coordinates SDK startup, image and APK downloads, one reusable
 * cached WebView, and the routing of ad player events. init runs startup: it resolves the
 * advertising id, registers the device, sets up the WebView cache interceptor and prunes old cache
 * files. It then delivers the caller's listener on the main thread through the shared Handler.
 * Downloads go to DownloadManager with that same Handler, and handleMessage handles its messages.
 * A finished image is shown in the ImageViews registered by loadImage, and a finished APK is
 * handed to the ResourceApi installer.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.zenrovik.ads.SdkInitializedListener;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.ForwardingSdkInitializedListener;
import com.zenrovik.ads.internal.IPreconditions;
import com.zenrovik.ads.internal.LaunchUtils;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Utils;
import com.zenrovik.ads.internal.Views;
import com.zenrovik.ads.internal.cache.CacheWebView;
import com.zenrovik.ads.internal.cache.WebViewCacheInterceptor;
import com.zenrovik.ads.internal.cache.WebViewCacheInterceptorInst;
import com.zenrovik.ads.internal.cache.WudiPre;
import com.zenrovik.ads.internal.image.Transformation;
import com.zenrovik.ads.internal.model.Apk;
import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.internal.model.DownloadItem;
import com.zenrovik.ads.internal.model.Image;
import com.zenrovik.ads.internal.model.UICampaign;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

public class ResourceManager implements SdkInitializer,
        AdEventApi, Handler.Callback {
    private static final String TAG = "ResourceManager";

    /**
     * Files older than this are deleted: 1000 ms × 60 × 60 × 24 × 3 = 259,200,000 ms, which is
     * three days.
     */
    private static final long SDK_DATA_CACHE_TIME = 1000L * 60 * 60 * 24 * 3;

    /**
     * Null until setResourceApi is called; while it is null, finished APK downloads are not passed
     * to any installer.
     */
    private ResourceApiWrapper mResourceApi;
    /**
     * Pending image requests, keyed by Image. Each view is held weakly, so a view that has been
     * discarded can still be garbage-collected, and an entry is removed once its source has
     * downloaded.
     */
    private final Map<Image, WeakReference<ImageView>> images;
    private String country;
    /**
     * The Handler is bound to the main looper with this class as its callback, so handleMessage
     * and the init listeners always run on the main thread.
     */
    private final Handler mHandler;
    /**
     * A single lazily created WebView shared by preload; it is reset to null by
     * releaseCacheWebView.
     */
    private CacheWebView mCacheWebView;

    private ResourceManager() {
        mHandler = new Handler(Looper.getMainLooper(), this);
        images = new ArrayMap<>();
    }

    public static ResourceManager getInstance() {
        return Holder.sInstance;
    }

    /**
     * If the advertising id is not known yet, it is fetched on a background executor, and
     * registration and listener delivery wait for it. Otherwise they run at once. In both cases
     * the listener is posted to the Handler rather than called directly. The cache interceptor
     * setup and cache pruning run immediately, without waiting for the asynchronous branch.
     */
    public void init(Context context, final SdkInitializedListener listener) {
        if (TextUtils.isEmpty(AdvertisingId.Holder.getAdvertisingTrackingId())) {
            asyncInitAdvertisingId(new ForwardingSdkInitializedListener(listener) {
                @Override
                public void onInitialized() {
                    ResourceManager.this.onInitialized();
                    mHandler.sendMessage(
                            Message.obtain(mHandler, 594176, getOriginListener()));
                }
            });
        } else {
            onInitialized();
            mHandler.sendMessage(Message.obtain(mHandler, 594176, listener));
        }
        final WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(context);
        WebViewCacheInterceptorInst.getInstance().init(builder);
        dealClearSdkDataTask();
    }

    private void dealClearSdkDataTask() {
        Utils.safeRun(new Runnable() {
            @Override
            public void run() {
                final File file = new File(WudiAd.getContext().getCacheDir(), "wudi_ad");
                if (file.exists() && file.isDirectory()) {
                    clearDir(file);
                }
            }
        });
    }

    /**
     * Walks the tree recursively and deletes only files older than SDK_DATA_CACHE_TIME;
     * directories are kept even when they become empty. For example, a file modified four days ago
     * is deleted, and one modified two days ago stays. The boolean result of delete is not
     * checked, so a failed delete is skipped without notice.
     */
    private void clearDir(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f != null && f.exists()) {
                        if (f.isFile()) {
                            if (System.currentTimeMillis() - f.lastModified() > SDK_DATA_CACHE_TIME) {
                                f.delete();
                            }
                        } else if (f.isDirectory()) {
                            clearDir(f);
                        }
                    }
                }
            }
        }
    }

    /**
     * The listener is called on the executor thread, which is why init's override posts the real
     * listener to mHandler instead of calling it there.
     */
    private void asyncInitAdvertisingId(final SdkInitializedListener listener) {
        DownloadManager.executors.submit(new Runnable() {
            @Override
            public void run() {
                AdvertisingId.Holder.create();
                if (listener != null) {
                    listener.onInitialized();
                }
            }
        });
    }

    private void onCheckVersionChanged() {
        WudiPre.getVersion();
    }

    public void setResourceApi(final ResourceApiWrapper api) {
        mResourceApi = api;
    }

    public ResourceApi getResourceApi() {
        return mResourceApi;
    }

    public void setCountry(String country) {
        // The change is logged only when the code differs, but the new value is always stored,
        // null included.
        if (!TextUtils.equals(country, this.country)) {
            Log.d(TAG, "County code is " + country);
        }
        this.country = country;
    }

    public String getCountry() {
        // An empty string is normalized to null, so callers only need to test for null.
        return TextUtils.isEmpty(country) ? null : country;
    }

    public void onServerTimeFetched(long time) {
    }

    /**
     * Runs once per init, after the advertising id step: it registers the device and then starts
     * the installed-app check with a new Reporter.
     */
    private void onInitialized() {
        Log.d(TAG, "WudiAds Initialized");
        onCheckVersionChanged();
        Reporter reporter = new Reporter();
        reporter.register();
        reporter.deviceAppCheck();
    }

    public void download(DownloadItem downloadItem) {
        // DownloadManager is given the main-thread Handler, so any message it sends back is
        // handled by handleMessage on the main thread.
        DownloadManager.download(downloadItem, mHandler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 594176:
                if (msg.obj instanceof SdkInitializedListener) {
                    ((SdkInitializedListener) msg.obj).onInitialized();
                }
            case 594177:
                if (msg.obj instanceof DownloadItem) {
                    dealDownloadSuccess((DownloadItem) msg.obj);
                }
                break;
            case 594180:
                if (msg.obj instanceof DownloadItem) {
                    download((DownloadItem) msg.obj);
                }
                break;
        }
        return true;
    }

    /**
     * For an Image, every pending entry with the same source URL is served and then removed, so
     * several views waiting on one URL all use a single download. Entries whose view has been
     * garbage-collected are dropped without decoding. For an Apk, installation is handed to the
     * ResourceApi only when both a context and an API are present. Any other item type is ignored.
     */
    private void dealDownloadSuccess(DownloadItem item) {
        if (item instanceof Image) {
            final String source = ((Image) item).getSource();
            final Iterator<Map.Entry<Image, WeakReference<ImageView>>> it
                    = images.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<Image, WeakReference<ImageView>> entry = it.next();
                if (entry == null) {
                    continue;
                }

                final Image image = entry.getKey();
                if (image == null) {
                    continue;
                }

                if (TextUtils.equals(image.getSource(), source)) {
                    final WeakReference<ImageView> reference = entry.getValue();
                    if (reference != null && reference.get() != null) {
                        setImageViewSource(reference.get(), item.getStoragePath());
                    }
                    // Removing through the iterator allows entries to be dropped during the walk
                    // without a ConcurrentModificationException.
                    it.remove();
                }
            }
        } else if (item instanceof Apk) {
            final Context context = WudiAd.getContext();
            if (context != null) {
                final ResourceApi api = getResourceApi();
                if (api != null) {
                    api.launchAppInstaller(item);
                }
            }
        }
    }

    /**
     * Downloads the end card and the icon ahead of display without binding them to any view. It
     * does nothing when there is no SDK context, no campaign or no media.
     */
    public void preloadImage(Campaign campaign) {
        final Context context = WudiAd.getContext();
        if (context == null) {
            return;
        }
        if (campaign != null && campaign.getMedia() != null) {
            download(new Image(campaign.getMedia().getEnd_card()));
            download(new Image(campaign.getMedia().getIcon()));
        }
    }

    public void loadImage(ImageView imageView, String imageUrl) {
        final Image image = new Image(imageUrl);
        // Only sources that IPreconditions accepts are registered and downloaded; for any other
        // URL the view is left unchanged.
        if (IPreconditions.isDownloadServiceSource(image)) {
            images.put(image, new WeakReference<>(imageView));
            download(image);
        }
    }

    public boolean isAgeCollected() {
        return WudiPre.isAgeCollected();
    }

    /**
     * Decodes the downloaded file and, when the view's tag is a Transformation, applies it before
     * display. On OutOfMemoryError an existing bitmap is recycled; any other error is only logged.
     * In both cases the view keeps its previous image.
     */
    private static void setImageViewSource(ImageView imageView, String path) {
        if (imageView == null) {
            return;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
            final Object tag = imageView.getTag();
            if (bitmap != null && tag instanceof Transformation) {
                bitmap = ((Transformation) tag).transform(bitmap);
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } catch (OutOfMemoryError error) {
            Log.printStackTrace(error);
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
        }
    }

    /**
     * Loads a valid URL into the shared cache WebView so its resources are fetched ahead of time.
     * A null context or an invalid URL is ignored.
     */
    public void preload(Context context, final String url) {
        if (context != null && URLUtil.isValidUrl(url)) {
            // DO NOT HOLD THE CONTEXT
            mCacheWebView = getCacheWebView(context.getApplicationContext());
            if (mCacheWebView != null) {
                mCacheWebView.loadUrl(url);
            }
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing WebView whatever
     * context they pass.
     */
    public CacheWebView getCacheWebView(Context context) {
        if (mCacheWebView == null) {
            mCacheWebView = new CacheWebView(context);
        }
        return mCacheWebView;
    }

    /**
     * Blanks the page, clears history, detaches the WebView from its parent and destroys it. The
     * field is cleared in finally, so the next preload builds a fresh WebView even if one of these
     * steps throws.
     */
    public void releaseCacheWebView() {
        if (mCacheWebView == null) {
            return;
        }
        try {
            mCacheWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mCacheWebView.clearHistory();
            Views.removeFromParent(mCacheWebView);
            mCacheWebView.destroy();
        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
        } finally {
            mCacheWebView = null;
        }

    }

    /**
     * Arguments that are not an Apk are ignored.
     */
    public void launchAppInstaller(Object downloadItem) {
        if (downloadItem instanceof Apk) {
            LaunchUtils.launchAppInstaller((Apk) downloadItem);
        }
    }

    public void reportAge(boolean isEighteen) {
        final Reporter reporter = new Reporter();
        reporter.reportAge(isEighteen);
    }

    @Override
    public void dispatchPlayerStarted(Activity context, UICampaign campaign, String adConfig) {
        if (campaign != null) {
            if (campaign.getUIType() == 2) {
                Interstitial.getInstance().dispatchPlayerStarted(context, campaign, adConfig);
            } else {
                RewardedVideo.getInstance().dispatchPlayerStarted(context, campaign, adConfig);
            }
        }
    }

    @Override
    public void dispatchPlayerCompleted(Activity context, UICampaign campaign) {
        if (campaign != null) {
            if (campaign.getUIType() == 2) {
                Interstitial.getInstance().dispatchPlayerCompleted(context, campaign);
            } else {
                RewardedVideo.getInstance().dispatchPlayerCompleted(context, campaign);
            }
        }
    }

    @Override
    public void dispatchPlayerClicked(Activity context, UICampaign campaign) {
        if (campaign != null) {
            if (campaign.getUIType() == 2) {
                Interstitial.getInstance().dispatchPlayerClicked(context, campaign);
            } else {
                RewardedVideo.getInstance().dispatchPlayerClicked(context, campaign);
            }
        }
    }

    @Override
    public void dispatchPlayerClosed(UICampaign campaign) {
        if (campaign != null) {
            if (campaign.getUIType() == 2) {
                Interstitial.getInstance().dispatchPlayerClosed(campaign);
            } else {
                RewardedVideo.getInstance().dispatchPlayerClosed(campaign);
            }
            // Only the close event releases the shared cache WebView, and only after the ad type
            // has been notified.
            releaseCacheWebView();
        }
    }

    @Override
    public void dispatchPlayerError(Activity context, UICampaign campaign, String adConfig, boolean shouldDownload) {
        if (campaign != null) {
            if (campaign.getUIType() == 2) {
                Interstitial.getInstance().dispatchPlayerError(context, campaign, adConfig, shouldDownload);
            } else {
                RewardedVideo.getInstance().dispatchPlayerError(context, campaign, adConfig, shouldDownload);
            }
        }
    }

    /**
     * Lazy holder idiom: the instance is created on the first getInstance call, and class
     * initialization guarantees a single instance across threads.
     */
    private static final class Holder {
        private static final ResourceManager sInstance = new ResourceManager();
    }
}
