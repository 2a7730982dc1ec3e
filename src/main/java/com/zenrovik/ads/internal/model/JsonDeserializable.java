/*
 * Decodes JSON text into objects chosen by a reflected Type. Deserialize picks by raw class:
 * strings come back unchanged, JsonDeserializable classes are instantiated and fill themselves,
 * and lists go to ListDeserialize. ListDeserialize parses a JSON array and decodes each entry with
 * the list's element type, recursing through itself for nested lists and through Deserialize for
 * JsonDeserializable entries.
 */
package com.zenrovik.ads.internal.model;

import com.zenrovik.ads.internal.ClassUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public interface JsonDeserializable {

    void deserialize(String json, Type type)
            throws Exception;

    class Deserialize {

        public static <T> T deserialize(Type type, String value)
                throws Exception {
            // A null type or value yields null, as does a raw class that is not String, a List or
            // a JsonDeserializable.
            if (type == null || value == null) {
                return null;
            }

            Class<?> tClass = ClassUtils.getRawType(type);
            if (tClass == null) {
                return null;
            }

            T result = null;
            if (tClass == String.class) {
                result = (T) value;
            } else if (JsonDeserializable.class.isAssignableFrom(tClass)) {
                result = ClassUtils.newInstance(tClass);
                // The new instance receives the full generic type, not just its raw class.
                if (result instanceof JsonDeserializable) {
                    ((JsonDeserializable) result).deserialize(value, type);
                }
            } else if (List.class.isAssignableFrom(tClass)) {
                ListDeserialize deserialize = new ListDeserialize();
                deserialize.deserialize(value, type);
                result = (T) deserialize.getData();
            }

            return result;
        }

    }

    class ListDeserialize implements JsonDeserializable {
        private final List data = new ArrayList();

        private List getData() {
            return data;
        }

        @Override
        public void deserialize(String json, Type genericType)
                throws Exception {
            // The type from ClassUtils.getGenericType is used as the element type. For
            // List<List<String>> that is List<String>, so each array entry is decoded as an inner
            // array of strings.
            Type type = ClassUtils.getGenericType(genericType);
            Class typeRaw = ClassUtils.getRawType(type);
            if (typeRaw == null) {
                return;
            }

            JSONArray array = new JSONArray(json);
            if (List.class.isAssignableFrom(typeRaw)) {
                for (int i = 0; i < array.length(); i++) {
                    ListDeserialize deserialize = new ListDeserialize();
                    deserialize.deserialize(array.optString(i), type);
                    data.add(deserialize.getData());
                }
            } else if (JsonDeserializable.class.isAssignableFrom(typeRaw)) {
                for (int i = 0; i < array.length(); i++) {
                    data.add(Deserialize.deserialize(type, array.optString(i)));
                }
            } else if (typeRaw == String.class) {
                for (int i = 0; i < array.length(); i++) {
                    data.add(array.optString(i));
                }
            }
        }
    }

}
