/*
 * Turns the event server's JSON text into a name and a data object; Build returns null instead of
 * throwing, so callers must check for null before they use either getter.
 */
package com.ixdanix.spilsdk.events.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event server's answer: {"name": ..., "data": {...}}.
 */
public class ResponseEvent {

    private String name;
    private JSONObject data;

    /**
     * Returns null for an empty or unreadable answer.
     */
    public static ResponseEvent Build(String response) {
        if (response == null || response.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            ResponseEvent responseEvent = new ResponseEvent();
            // The null fallback leaves name null when the key is absent, and optJSONObject leaves
            // data null when "data" is missing or is not an object.
            responseEvent.name = json.optString("name", null);
            responseEvent.data = json.optJSONObject("data");
            return responseEvent;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public JSONObject getData() {
        return data;
    }
}
