/*
 * Shows an event's address line and its position on a map. onCreateView reads the Event from the
 * arguments and gets the map from the child SupportMapFragment. It moves the camera to a default
 * location and turns on the my-location layer before the first setData. A receiver for
 * EventsManager.ACTION_DOWNLOADED repeats setData with each Event a broadcast carries. It is
 * registered only when arguments exist and is unregistered in onDestroyView.
 */
package pl.belberex.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import pl.belberex.Data.Event;
import pl.belberex.Managers.EventsManager;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class EventLocationFragment extends Fragment {

    private TextView txtEventLocationFullAddress;
    private GoogleMap googleMap;

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Event event = (Event) intent.getSerializableExtra("event");
            // Intents without an Event extra are ignored, leaving the current address and marker
            // as they are.
            if(event != null) setData(event);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_events_location, container, false);
        Bundle bundle = getArguments();

        if (bundle != null) {
            getActivity().registerReceiver(eventReceiver, new IntentFilter(EventsManager.ACTION_DOWNLOADED));

            Event event = (Event) bundle.getSerializable("event");

            txtEventLocationFullAddress = (TextView) rootView.findViewById(R.id.txtEventLocationFullAddress);

            googleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
            googleMap.moveCamera(Utils.getWarsawLocation());
            // The default camera move happens before setData, so the map has a starting view even
            // when the event has no coordinates.
            googleMap.setMyLocationEnabled(true);

            if(event != null) setData(event);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(eventReceiver);
    }

    /**
     * With a district and an address the text is "address, district, city"; with only a district
     * it is "district, city"; with only an address it is the address alone. With neither, the
     * previous text stays.
     */
    private void setData(final Event event) {
        if (event.district != null) {
            if (!TextUtils.isEmpty(event.address))
                txtEventLocationFullAddress.setText(String.format("%s, %s, %s", event.address, event.district.nazwa, event.district.city));
            else txtEventLocationFullAddress.setText(String.format("%s, %s", event.district.nazwa, event.district.city));
        } else if (!TextUtils.isEmpty(event.address))
            txtEventLocationFullAddress.setText(event.address);

        // Each call replaces the map-loaded callback, so the marker is placed with the latest
        // event's data once the map has loaded.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // A marker is added only when both coordinates are non-empty strings.
                // Double.parseDouble throws NumberFormatException for text that is not a number.
                if (!TextUtils.isEmpty(event.lat) && !TextUtils.isEmpty(event.lng)) {
                    double lat = Double.parseDouble(event.lat);
                    double lng = Double.parseDouble(event.lng);
                    LatLng location = new LatLng(lat, lng);
                    googleMap.addMarker(new MarkerOptions().position(location).title(event.name));
                    // Centres on the marker at zoom level 13, animated from the default camera
                    // position.
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(location, 13f);
                    googleMap.animateCamera(update);
                }
            }
        });
    }
}
