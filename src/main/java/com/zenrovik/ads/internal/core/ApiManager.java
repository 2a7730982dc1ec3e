/*
 * Owns the Retrofit service that talks to the ad server. setServerUrl must run before getService,
 * which returns null until then; calling it again replaces the service. Every response body goes
 * through one converter that hands the raw text and the declared return type to
 * JsonDeserializable.Deserialize. As a result, Call<String> yields the text and
 * Call<ServerModel<DeviceAppChecker>> yields a parsed model. All endpoints are form-encoded POSTs
 * except the app-list fetch.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.internal.model.DeviceAppChecker;
import com.zenrovik.ads.internal.model.JsonDeserializable;
import com.zenrovik.ads.internal.model.ServerModel;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class ApiManager {
    private static final ApiManager sInstance = new ApiManager();

    private ApiService mService;

    public static ApiManager getInstance() {
        return sInstance;
    }

    public void setServerUrl(String serverUrl) {
        mService = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(
                            final Type type, Annotation[] annotations, Retrofit retrofit) {
                        return new Converter<ResponseBody, Object>() {
                            @Override
                            public Object convert(ResponseBody value) throws IOException {
                                try {
                                    // The full generic type is passed on, so parameterized models
                                    // can find their type argument.
                                    return JsonDeserializable.Deserialize.deserialize(type, value.string());
                                } catch (Exception e) {
                                    // Wrapping the error as an IOException makes a parse failure
                                    // reach the callback's onFailure like a network error.
                                    throw new IOException(e);
                                }
                            }
                        };
                    }
                })
                .build()
                .create(ApiService.class);
    }

    public ApiService getService() {
        return mService;
    }

    public interface ApiService {
        @FormUrlEncoded
        @POST("register")
        Call<String> register(@Field("info") String info);

        @FormUrlEncoded
        @POST("log")
        Call<String> log(@Field("country") String country, @Field("event") String event,
                         @Field("info") String info, @Field("extra") String extra);

        @FormUrlEncoded
        @POST("age")
        Call<String> reportAge(@Field("age") String age);

        /**
         * The only GET. Its body is parsed into a ServerModel wrapping a DeviceAppChecker.
         */
        @GET("device_app_check")
        Call<ServerModel<DeviceAppChecker>> getDeviceAppChecker();

        @FormUrlEncoded
        @POST("device_app_check_result")
        Call<String> reportDeviceAppCheckResult(@Field("bundles") String bundles);
    }
}
