/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps is not served here).
 * It draws no map; it keeps the camera position and the markers added, so the app's code runs.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
