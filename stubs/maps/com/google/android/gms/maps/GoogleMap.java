/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps is not served here).
 * It draws no map; it keeps the camera position and the markers added, so the app's code runs.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private LatLng cameraTarget;
    private float cameraZoom;
    private boolean loaded;
    private OnMapLoadedCallback onMapLoadedCallback;
    private final List<MarkerOptions> markers = new ArrayList<>();

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * There is no device location to show here.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Runs the callback once the map's view is up, at once when it already is.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded && callback != null)
            callback.onMapLoaded();
    }

    void onLoaded() {
        loaded = true;
        if (onMapLoadedCallback != null)
            onMapLoadedCallback.onMapLoaded();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }
}
