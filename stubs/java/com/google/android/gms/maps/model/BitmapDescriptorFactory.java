package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' BitmapDescriptorFactory: hands out empty BitmapDescriptors. */
public class BitmapDescriptorFactory {

    public static final float HUE_AZURE = 210.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
