package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, built from a Bundle: key "from" gives
 * getFrom(), key "gcm.notification.body" gives getNotification().getBody(), and every other
 * non-null entry is data.
 */
public class RemoteMessage {

    private static final String KEY_FROM = "from";
    private static final String KEY_BODY = "gcm.notification.body";

    private final String from;
    private final Notification notification;
    private final Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> entries = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    entries.put(key, String.valueOf(value));
                }
            }
        }
        from = entries.remove(KEY_FROM);
        boolean hasBody = entries.containsKey(KEY_BODY);
        String body = entries.remove(KEY_BODY);
        notification = hasBody ? new Notification(body) : null;
        data = Collections.unmodifiableMap(entries);
    }

    public String getFrom() {
        return from;
    }

    /** The data entries; never null. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null when the bundle had no "gcm.notification.body". */
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
