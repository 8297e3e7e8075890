// Stand-in for Google Play services' GoogleCloudMessaging: register makes a registration id once per sender id
// and keeps it; getMessageType tells what kind of GCM broadcast an intent is.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final Map<String, String> registrations = new HashMap<>();

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        for (String senderId : senderIds) {
            if (senderId == null || senderId.isEmpty()) {
                throw new IOException("INVALID_SENDER");
            }
        }
        String senders = String.join(",", senderIds);
        synchronized (registrations) {
            String registrationId = registrations.get(senders);
            if (registrationId == null) {
                // This stub makes the id locally from a random UUID and keeps it in a static map,
                // unlike Play services, whose register gets it from Google's servers.
                registrationId = "gcm-" + UUID.randomUUID();
                registrations.put(senders, registrationId);
            }
            return registrationId;
        }
    }

    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
