/*
 * Builds up an event's fields. The caller sets the name, while the timestamp and a random event id
 * are fixed when the object is created. Standard fields go into data and the event's own values go
 * into customData. Every add method goes through put, which prints any JSONException and carries
 * on.
 */
package com.ixdanix.spilsdk.events;

import com.google.gson.JsonArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One event for the event server: its name, the SDK's standard data and the event's own custom data.
 */
public class Event {

    private String name;
    /**
     * Public, so code outside the class can also write to data and customData directly.
     */
    public JSONObject data = new JSONObject();
    public JSONObject customData = new JSONObject();
    /**
     * The time the object was created, in milliseconds, not the time it was sent.
     */
    private long timestamp = System.currentTimeMillis();
    /**
     * Starts false, and nothing in this class changes it.
     */
    private boolean queued = false;
    /**
     * A new random UUID for each instance, so two events with the same name still have different
     * ids.
     */
    private String eventId = UUID.randomUUID().toString();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isQueued() {
        return queued;
    }

    public String getEventId() {
        return eventId;
    }

    public void addData(String key, String value) {
        put(data, key, value);
    }

    public void addCustomData(String key, String value) {
        put(customData, key, value);
    }

    public void addCustomData(String key, JSONArray value) {
        put(customData, key, value);
    }

    public void addCustomData(String key, JSONObject value) {
        put(customData, key, value);
    }

    public void addCustomData(String key, JsonArray value) {
        try {
            // The Gson array is converted through its JSON text into an org.json array. If the
            // text does not parse, the error is printed and the key is not added.
            put(customData, key, new JSONArray(value.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            // Replaces any existing value under the same key. With a null value, org.json removes
            // the key instead.
            target.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
