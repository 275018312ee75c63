package com.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Parse's ParsePush: there is no push service here; sent pushes are recorded in SENT. */
public class ParsePush {

    /** A push that was sent: its channel and message. */
    public static class Sent {

        public final String channel;
        public final String message;

        Sent(String channel, String message) {
            this.channel = channel;
            this.message = message;
        }
    }

    /** Every push sent in this process, oldest first. */
    public static final List<Sent> SENT = Collections.synchronizedList(new ArrayList<>());

    private String channel;
    private String message;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Records the push in SENT, then calls callback.done(null) at once if callback is non-null. */
    public void sendInBackground(SendCallback callback) {
        SENT.add(new Sent(channel, message));
        if (callback != null) {
            callback.done(null);
        }
    }
}
