// Stand-in for the SDK's ad server, run on this machine by MockWebServer: prints what each request
// carried and answers the device app check with the package names it was given.
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;

public class AdServer extends Dispatcher {
    private final String[] mPackages;

    public AdServer(String... packages) {
        mPackages = packages;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        System.out.println("server got " + request.getMethod() + " " + request.getPath() + " "
                + URLDecoder.decode(request.getBody().clone().readUtf8(), StandardCharsets.UTF_8));
        if ("/device_app_check".equals(request.getPath())) {
            return new MockResponse().setBody(
                    "{\"data\":{\"list\":" + new JSONArray(Arrays.asList(mPackages)) + "}}");
        }
        return new MockResponse().setBody("ok");
    }
}
