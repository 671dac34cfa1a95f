/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps is not served here).
 * It draws no map; it keeps the camera position and the markers added, so the app's code runs.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
