/*
 * Runs the SDK end to end under Robolectric. A MockWebServer answers with AdServer, and two of the
 * three package names it is given are installed on the shadow package manager. Init is then called
 * with the server's root URL, and the first loop idles the main looper until the listener sets the
 * flag, so work queued there can run. After that the code reports an age and a player-started
 * event for a campaign whose ui_type is 2. It waits for five requests in total before shutting the
 * server down.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.core.ResourceManager;
import com.zenrovik.ads.internal.model.JsonDeserializable;
import com.zenrovik.ads.internal.model.UICampaign;

import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import server.AdServer;

/**
 * An app's part: starts the SDK against the ad server stand-in, reports an age and a player event.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new AdServer("com.example.maps", "com.example.chat", "com.example.game"));
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"com.example.maps", "com.example.game"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // A one-element array lets the lambda set a flag, because a lambda can only capture
        // effectively final locals.
        boolean[] initialized = new boolean[1];

        WudiAd.init(app, server.url("/").toString(), () -> initialized[0] = true);
        while (!initialized[0]) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("app: onInitialized");
        ResourceManager.getInstance().reportAge(true);
        ResourceManager.getInstance().dispatchPlayerStarted(null, JsonDeserializable.Deserialize
                .<UICampaign>deserialize(UICampaign.class, "{\"id\":\"c1\",\"ui_type\":2}"), "{}");

        // This loop has no upper bound, so it blocks until the server has recorded at least five
        // requests.
        while (server.getRequestCount() < 5) {
            Thread.sleep(50);
        }
        server.shutdown();
    }
}
