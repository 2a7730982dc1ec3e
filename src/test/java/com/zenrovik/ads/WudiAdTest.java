/*
 * Robolectric tests that drive the SDK against two MockWebServer instances. The api server,
 * answered by AdServer, receives register, log, age and app-check calls, while the files server
 * serves downloads, images and web pages. setUp resets shared state and runs init before each
 * test. body waits up to five seconds per request and returns the decoded form body of the first
 * request to a given path. await polls for up to five seconds while idling the main looper so
 * posted work can run.
 */
package com.zenrovik.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenrovik.ads.internal.IPreconditions;
import com.zenrovik.ads.internal.core.*;
import com.zenrovik.ads.internal.image.Transformation;
import com.zenrovik.ads.internal.model.*;
import com.zenrovik.ads.internal.model.JsonDeserializable.Deserialize;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;
import okio.Buffer;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class WudiAdTest {
    /**
     * As rules, both servers start before each test and shut down after it.
     */
    @Rule
    public final MockWebServer api = new MockWebServer();
    @Rule
    public final MockWebServer files = new MockWebServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ResourceManager manager = ResourceManager.getInstance();

    /**
     * These two fields exist only to supply generic types, through reflection, to the deserialize
     * test.
     */
    List<List<String>> nested;
    List<Campaign> campaigns;

    @Before
    public void setUp() {
        api.setDispatcher(new AdServer("com.a", "com.b", "com.c"));
        // So that init registers at once.
        AdvertisingId.Holder.create();
        // Clears the country that another test sets, because the manager is a singleton shared
        // across tests.
        manager.setCountry(null);
        // Passes a null listener; tests that need a callback run init again with their own.
        WudiAd.init(app, api.url("/").toString(), null);
    }

    @Test
    public void initRegistersChecksAppsThenCallsBackAndPrunesOldFiles() throws Exception {
        // The four-day-old file sits in the web cache and is expected to be pruned, while the
        // fresh file directly under wudi_ad must survive.
        File old = new File(app.getCacheDir(), "wudi_ad/web/old");
        File fresh = new File(app.getCacheDir(), "wudi_ad/fresh");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile() && fresh.createNewFile());
        old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4));
        // Resets the static advertising ID through reflection, so this init starts without one.
        Field id = AdvertisingId.Holder.class.getDeclaredField("sAdvertisingTrackingId");
        id.setAccessible(true);
        id.set(null, null);
        boolean[] initialized = new boolean[1];

        WudiAd.init(app, api.url("/").toString(), () -> initialized[0] = true);

        // Checked right after init returns, so pruning has to happen synchronously inside init.
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        await(() -> initialized[0]);
        // substring(5) drops the info= prefix of the form body.
        JSONObject info = new JSONObject(body(api, "/register").substring(5));
        assertEquals(AdvertisingId.Holder.getAdvertisingTrackingId(), info.getString("advertising_id"));
        assertEquals(app.getPackageName(), info.getString("package"));
        // Consumes the app-check result request, confirming init made it.
        body(api, "/device_app_check_result");
        assertTrue(initialized[0]);
        // A second init must call the new listener, which shows as the flag going back to false.
        WudiAd.init(app, api.url("/").toString(), () -> initialized[0] = false);
        await(() -> !initialized[0]);
        assertFalse(initialized[0]);
    }

    @Test
    public void logSendsCountryEventAndInfo() throws Exception {
        manager.setCountry("DE");
        new Reporter().log("shown", "x");
        // Extra is sent as an empty field.
        assertEquals("country=DE&event=shown&info=x&extra=", body(api, "/log"));
    }

    @Test
    public void reportAgeSendsItAndRemembersIt() throws Exception {
        assertFalse(manager.isAgeCollected());
        manager.reportAge(false);
        // false is sent as 0 and true as 1.
        assertEquals("age=0", body(api, "/age"));
        assertTrue(manager.isAgeCollected());
        manager.reportAge(true);
        assertEquals("age=1", body(api, "/age"));
    }

    @Test
    public void deviceAppCheckReportsInstalledPackagesInServerOrder() throws Exception {
        // Drains the check made during init, so the next body call sees the request triggered
        // below.
        body(api, "/device_app_check_result");
        for (String name : new String[] {"com.c", "com.a"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        new Reporter().deviceAppCheck();
        // The order follows the server's list, com.a before com.c, not the install order. com.b is
        // left out because it is not installed.
        assertEquals("bundles=[\"com.a\",\"com.c\"]", body(api, "/device_app_check_result"));
    }

    @Test
    public void installedAppsAreEmptyWhenNoneIsInstalledOrNoList() throws Exception {
        DeviceAppChecker checker = Deserialize.deserialize(DeviceAppChecker.class, "{\"list\":[\"com.a\"]}");
        assertEquals(Arrays.asList("com.a"), checker.getList());
        assertTrue(checker.getInstalledApp().isEmpty());
        // A checker built with no list also yields an empty result.
        assertTrue(new DeviceAppChecker().getInstalledApp().isEmpty());
    }

    @Test
    public void deserializeReadsStringsListsAndModelsAndNullForOtherTypes() throws Exception {
        assertEquals("a", Deserialize.deserialize(String.class, "a"));
        // The type of the nested field, List<List<String>>, drives parsing of nested arrays,
        // including an empty inner array.
        assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList()), Deserialize.deserialize(
                WudiAdTest.class.getDeclaredField("nested").getGenericType(), "[[\"a\",\"b\"],[]]"));
        List<Campaign> list = Deserialize.deserialize(WudiAdTest.class.getDeclaredField("campaigns")
                .getGenericType(), "[{\"id\":\"c1\",\"media\":{\"icon\":\"i\"}}]");
        assertEquals("c1", list.get(0).getId());
        assertEquals("i", list.get(0).getMedia().getIcon());
        // Types other than strings, lists and models come back as null.
        assertNull(Deserialize.deserialize(Integer.class, "1"));
    }

    @Test
    public void loadImageSetsTheTransformedDownload() throws Exception {
        Bitmap transformed = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ImageView view = new ImageView(app);
        // The tag's transformation ignores its source and returns a fixed bitmap, so the assertion
        // shows that the transformed result was set.
        view.setTag((Transformation) source -> transformed);
        files.enqueue(new MockResponse().setBody("image"));

        manager.loadImage(view, files.url("/a.png").toString());

        // Loading is asynchronous; idling the looper lets the posted result land.
        await(() -> view.getDrawable() != null);
        assertSame(transformed, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertFalse(IPreconditions.isDownloadServiceSource(new Image("file:///sdcard/a.png")));
    }

    @Test
    public void preloadImageDownloadsEndCardAndIcon() throws Exception {
        // Both media URLs point at the files server. The two downloads can finish in either order,
        // so the paths are compared as a set.
        manager.preloadImage(Deserialize.deserialize(Campaign.class, "{\"media\":{\"end_card\":\""
                + files.url("/end") + "\",\"icon\":\"" + files.url("/icon") + "\"}}"));
        Set<String> paths = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            paths.add(files.takeRequest(5, TimeUnit.SECONDS).getPath());
        }
        assertEquals(new HashSet<>(Arrays.asList("/end", "/icon")), paths);
    }

    @Test
    public void downloadedApkOpensTheInstaller() throws Exception {
        files.enqueue(new MockResponse().setBody("apk"));
        Apk apk = new Apk(files.url("/app.apk").toString());

        manager.download(apk);

        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, intent[0].getAction());
        assertEquals("application/vnd.android.package-archive", intent[0].getType());
        // The three bytes of apk must be at the storage path by the time the installer starts.
        assertEquals(new File(apk.getStoragePath()).length(), 3);
        assertEquals(apk.getStoragePath(), intent[0].getData().getPath());
    }

    @Test
    public void failedDownloadIsTriedAgainABoundedNumberOfTimes() throws Exception {
        for (int i = 0; i < 5; i++) {
            files.enqueue(new MockResponse().setResponseCode(500));
        }
        manager.download(new Apk(files.url("/app.apk").toString()));
        // An always-false condition makes await run its full five seconds, enough time for every
        // retry.
        await(() -> false);
        // Five failures are queued, but only three requests arrive: the first try plus two
        // retries.
        assertEquals(3, files.getRequestCount());
    }

    @Test
    public void playerEventsAreLoggedByAdTypeAndClosingReleasesTheWebView() throws Exception {
        // ui_type 2 campaigns are expected to log as interstitial and ui_type 1 as rewarded_video.
        UICampaign interstitial = campaign(2);
        // Preload creates the cached WebView that closing must destroy.
        manager.preload(app, "http://h/");
        WebView view = manager.getCacheWebView(app);

        manager.dispatchPlayerStarted(null, interstitial, "cfg");
        manager.dispatchPlayerCompleted(null, interstitial);
        manager.dispatchPlayerClicked(null, interstitial);
        manager.dispatchPlayerClosed(interstitial);
        manager.dispatchPlayerError(null, campaign(1), null, true);

        Set<String> logged = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            logged.add(body(api, "/log"));
        }
        // A set is compared because the five logs may arrive in any order. Null config and flag
        // values leave their keys out, and with no country the body starts at event=.
        assertEquals(new HashSet<>(Arrays.asList(
                "event=interstitial_started&info={\"id\":\"c2\",\"adConfig\":\"cfg\"}&extra=",
                "event=interstitial_completed&info={\"id\":\"c2\"}&extra=",
                "event=interstitial_clicked&info={\"id\":\"c2\"}&extra=",
                "event=interstitial_closed&info={\"id\":\"c2\"}&extra=",
                "event=rewarded_video_error&info={\"id\":\"c1\",\"shouldDownload\":true}&extra=")), logged);
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void preloadServesTheWebViewFromTheCache() throws Exception {
        files.enqueue(new MockResponse().setBody("<p>ad</p>"));
        String url = files.url("/ad.html").toString();

        manager.preload(app, url);

        WebView view = manager.getCacheWebView(app);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // Two intercepted loads read the same body, but only one request reaches the server
        // because the second is served from the cache file.
        for (int i = 0; i < 2; i++) {
            assertEquals("<p>ad</p>", new Buffer().readFrom(shadowOf(view).getWebViewClient()
                    .shouldInterceptRequest(view, url).getData()).readUtf8());
        }
        assertEquals(1, files.getRequestCount());
        // Releases the cached WebView created by preload.
        manager.releaseCacheWebView();
    }

    /**
     * For uiType 2 this builds {"id":"c2","ui_type":2}.
     */
    private static UICampaign campaign(int uiType) throws Exception {
        return Deserialize.deserialize(UICampaign.class, "{\"id\":\"c" + uiType + "\",\"ui_type\":" + uiType + "}");
    }

    private static String body(MockWebServer server, String path) throws InterruptedException {
        // Requests to other paths are consumed and skipped. A five-second timeout returns null,
        // which ends the loop and throws the AssertionError.
        for (RecordedRequest request; (request = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().equals(path)) {
                // URL-decodes the form body, so expectations can be written with plain quotes and
                // brackets.
                return URLDecoder.decode(request.getBody().readUtf8(), StandardCharsets.UTF_8);
            }
        }
        throw new AssertionError("No request to " + path);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds. It returns quietly on timeout and
        // leaves the assertion that follows to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
