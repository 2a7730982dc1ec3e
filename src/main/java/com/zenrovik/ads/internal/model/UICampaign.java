/*
 * Campaign plus the ui_type integer, which is read from the same JSON after the base fields; a
 * missing ui_type becomes 0.
 */
package com.zenrovik.ads.internal.model;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class UICampaign extends Campaign {

    private int ui_type;

    @Override
    public void deserialize(String json, Type type) throws Exception {
        super.deserialize(json, type);
        ui_type = new JSONObject(json).optInt("ui_type");
    }

    public int getUIType() {
        return ui_type;
    }
}
