/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps is not served here).
 * It draws no map; it keeps the camera position and the markers added, so the app's code runs.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
