/*
 * Sends SDK reports to the server through the shared ApiManager service. The reports are device
 * registration, events tagged with the current country, the user's age answer, and a two-step
 * installed-app check. Every call is enqueued asynchronously with a SimpleCallback, so each method
 * returns before the server replies and gives its caller no result.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Utils;
import com.zenrovik.ads.internal.cache.WudiPre;
import com.zenrovik.ads.internal.model.DeviceAppChecker;
import com.zenrovik.ads.internal.model.ServerModel;

import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

public class Reporter implements ReportApi {
    private static final String TAG = "BaseReporter";

    @Override
    public void register() {
        String info = Utils.getDeviceInfo();
        ApiManager.getInstance().getService().
                register(info).
                enqueue(new SimpleCallback<>());
    }

    @Override
    public void log(String event, String info) {
        // This may be null, because getCountry turns an unset or empty country into null.
        String country = ResourceManager.getInstance().getCountry();
        ApiManager.getInstance().getService()
                .log(country, event, info, "")
                .enqueue(new SimpleCallback<>());
    }

    @Override
    public void reportAge(boolean eighteen) {
        Log.d(TAG, String.format("BaseReporter report click eighteen is %s", eighteen));
        // The flag is stored locally before the request is enqueued, so it stays set even if the
        // request later fails.
        WudiPre.setAgeCollected();
        ApiManager.getInstance().getService()
                .reportAge(eighteen ? "1" : "0")
                .enqueue(new SimpleCallback<>());
    }

    @Override
    public void deviceAppCheck() {
        Log.d(TAG, "Device App Checker Run.");
        ApiManager.getInstance().getService()
                .getDeviceAppChecker()
                .enqueue(new SimpleCallback<ServerModel<DeviceAppChecker>>() {
                    @Override
                    public void onResponse(Call<ServerModel<DeviceAppChecker>> call, Response<ServerModel<DeviceAppChecker>> response) {
                        ServerModel<DeviceAppChecker> body = response.body();
                        // The follow-up report is sent only for a successful response with a body
                        // and non-null data; in every other case the check ends without a report.
                        if (response.isSuccessful() && body != null) {
                            DeviceAppChecker data = body.getData();
                            if (data != null) {
                                List<String> bundles = data.getInstalledApp();
                                try {
                                    // The bundle list is sent as a JSON array string, such as
                                    // ["a","b"]. Any exception from serializing or reporting is
                                    // swallowed, so the network callback never throws.
                                    reportDeviceAppCheckResult(new JSONArray(bundles).toString());
                                } catch (Throwable ignore) {
                                }
                            }
                        }
                    }
                });
    }

    /**
     * This is the second step of deviceAppCheck: it sends back the serialized list that the first
     * request returned.
     */
    private void reportDeviceAppCheckResult(String bundles) {
        Log.d(TAG, String.format("Device App Checker Result Report %s.", bundles));
        ApiManager.getInstance().getService()
                .reportDeviceAppCheckResult(bundles)
                .enqueue(new SimpleCallback<>());
    }
}
