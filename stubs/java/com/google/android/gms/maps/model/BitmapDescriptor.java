package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' BitmapDescriptor: an empty marker image handle. */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
