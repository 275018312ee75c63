package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Maps' GoogleMap: draws nothing; keeps its markers and last camera move in memory. */
public class GoogleMap {

    /** The markers added since the last clear(), oldest first. */
    public final List<MarkerOptions> markers = new ArrayList<>();

    /** The last CameraUpdate passed to animateCamera, or null. */
    public CameraUpdate lastCameraUpdate;

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void animateCamera(CameraUpdate update) {
        lastCameraUpdate = update;
    }
}
