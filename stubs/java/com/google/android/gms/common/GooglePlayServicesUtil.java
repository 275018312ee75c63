package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Google Play services' availability check: always reports success (0). */
public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
