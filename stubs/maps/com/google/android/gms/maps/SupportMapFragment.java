/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps is not served here).
 * It draws no map; it keeps the camera position and the markers added, so the app's code runs.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    /**
     * A plain placeholder view; the map counts as loaded once it is laid out.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(0xFFC8E6C9);
        view.post(new Runnable() {
            @Override
            public void run() {
                map.onLoaded();
            }
        });
        return view;
    }
}
