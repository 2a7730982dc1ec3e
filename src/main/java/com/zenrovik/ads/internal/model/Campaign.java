/*
 * Campaign model filled from JSON by deserialize rather than by a constructor. A missing id
 * becomes an empty string, and media is parsed from the media value or from null when that key is
 * absent. Media carries the end-card and icon URLs, each null when missing, and image preloading
 * downloads them.
 */
package com.zenrovik.ads.internal.model;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class Campaign implements JsonDeserializable {

    private String id;
    private Media media;

    @Override
    public void deserialize(String json, Type type) throws Exception {
        JSONObject data = new JSONObject(json);
        // optString returns an empty string, not null, for a missing id.
        id = data.optString("id");
        // A null fallback passes null instead of a string when there is no media key.
        media = Deserialize.deserialize(Media.class, data.optString("media", null));
    }

    public String getId() {
        return id;
    }

    public Media getMedia() {
        return media;
    }

    public static class Media implements JsonDeserializable {

        private String end_card;
        private String icon;

        @Override
        public void deserialize(String json, Type type) throws Exception {
            JSONObject data = new JSONObject(json);
            // The null fallback keeps absent URLs null rather than empty, so callers can skip
            // them.
            end_card = data.optString("end_card", null);
            icon = data.optString("icon", null);
        }

        public String getEnd_card() {
            return end_card;
        }

        public String getIcon() {
            return icon;
        }
    }
}
