/*
 * Envelope whose data key holds the payload. deserialize reads that value as text and parses it as
 * the declared type argument, so ServerModel<DeviceAppChecker> gives a DeviceAppChecker. A raw
 * ServerModel type has no argument, so null is passed as the type.
 */
package com.zenrovik.ads.internal.model;

import com.zenrovik.ads.internal.ClassUtils;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ServerModel<T> implements JsonDeserializable {

    private T data;

    @Override
    public void deserialize(String json, Type type) throws Exception {
        data = Deserialize.deserialize(ClassUtils.getGenericType(type),
                new JSONObject(json).optString("data", null));
    }

    public T getData() {
        return data;
    }
}
