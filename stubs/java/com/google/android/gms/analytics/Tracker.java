package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for Google Analytics' Tracker: keeps the last screen name and the sent hits in memory. */
public class Tracker {

    /** The last name given to setScreenName, or null. */
    public String screenName;

    /** Every hit passed to send, oldest first. */
    public final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        sentHits.add(hit);
    }
}
