// Stand-in for Google Play services' AdvertisingIdClient, which is not served as a jar: one random
// id per run, for the tests and the example. The SDK reaches the real one by reflection.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    /**
     * Ignores context and never throws, unlike Play services' version.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {
        public String getId() {
            return ID;
        }
    }
}
