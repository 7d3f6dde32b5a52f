// Stand-in for com.amplitude.api.Amplitude (the Amplitude analytics SDK, not served here): writes each
// event to the Android log.
package com.amplitude.api;

import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class Amplitude {

    private static final Amplitude INSTANCE = new Amplitude();
    /** A random id, kept for as long as this install's process runs. */
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    private Amplitude() {
    }

    public static Amplitude getInstance() {
        return INSTANCE;
    }

    public void logEvent(String eventType) {
        Log.i("Amplitude", eventType);
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
        Log.i("Amplitude", eventType + " " + eventProperties);
    }

    public String getDeviceId() {
        return DEVICE_ID;
    }

    /** No user id is ever set. */
    public String getUserId() {
        return null;
    }
}
