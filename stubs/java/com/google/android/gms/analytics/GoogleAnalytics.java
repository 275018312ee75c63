package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics' entry point: hands out local Trackers; nothing is sent anywhere. */
public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** Returns a new Tracker; the tracking id is not used. */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
