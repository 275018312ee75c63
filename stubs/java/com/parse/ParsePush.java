package com.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/** Stand-in for Parse's ParsePush: there is no push service here; sent pushes are recorded in SENT. */
public class ParsePush {

    /** A push that was sent: its channel, message and data. */
    public static class Sent {

        public final String channel;
        public final String message;
        public final JSONObject data;

        Sent(String channel, String message, JSONObject data) {
            this.channel = channel;
            this.message = message;
            this.data = data;
        }
    }

    /** Every push sent in this process, oldest first. */
    public static final List<Sent> SENT = Collections.synchronizedList(new ArrayList<>());

    private String channel;
    private String message;
    private JSONObject data;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /** Records the push in SENT, then calls callback.done(null) at once if callback is non-null. */
    public void sendInBackground(SendCallback callback) {
        SENT.add(new Sent(channel, message, data));
        if (callback != null) {
            callback.done(null);
        }
    }
}
