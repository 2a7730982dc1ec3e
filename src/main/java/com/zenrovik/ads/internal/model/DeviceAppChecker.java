/*
 * Reads a JSON object whose "list" member is an array of bundle ids, keeps them as a list of
 * strings, then filters them to those LaunchUtils.isInstall reports as installed. Call deserialize
 * first; until then getList returns null and getInstalledApp an empty list.
 */
package com.zenrovik.ads.internal.model;

import com.zenrovik.ads.internal.ClassUtils;
import com.zenrovik.ads.internal.LaunchUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceAppChecker implements JsonDeserializable {

    private List<String> list;


    @Override
    public void deserialize(String jsonString, Type type)
            throws Exception {
        JSONObject data = new JSONObject(jsonString);
        // The field's declared generic type steers the generic decoder, and a missing or JSON-null
        // "list" leaves the field null.
        list = Deserialize.deserialize(
                ClassUtils.getField(getClass(), "list")
                        .getGenericType(), data.isNull("list") ? null : data.optString("list"));
    }

    public List<String> getList() {
        return list;
    }

    public List<String> getInstalledApp() {
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (String bundleId : list) {
                if (LaunchUtils.isInstall(bundleId)) {
                    result.add(bundleId);
                }
            }
        }

        return result;
    }
}
