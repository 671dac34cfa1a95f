/*
 * Shows a partner's address and, once the map has loaded, a marker and zoomed camera at the
 * partner's coordinates on a Google Map held in a child SupportMapFragment. The partner comes from
 * the Serializable "partner" argument and from each PartnersManager.ACTION_DOWNLOADED broadcast,
 * both handled by setData. The receiver is registered in onCreateView and unregistered in
 * onDestroyView.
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

import pl.belberex.Data.Partner;
import pl.belberex.Managers.PartnersManager;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class PartnerLocationFragment extends Fragment {

    private TextView txtPartnerLocationFullAddress;

    private GoogleMap googleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the events location layout, so the address view is looked up under its event id.
        View rootView = inflater.inflate(R.layout.fragment_events_location, container, false);
        Bundle bundle = getArguments();
        if(bundle != null) {
            getActivity().registerReceiver(partnerReceiver, new IntentFilter(PartnersManager.ACTION_DOWNLOADED));
            Partner partner = (Partner) bundle.getSerializable("partner");

            txtPartnerLocationFullAddress = (TextView) rootView.findViewById(R.id.txtEventLocationFullAddress);

            SupportMapFragment supportMapFragment = (SupportMapFragment)this.getChildFragmentManager().findFragmentById(R.id.map);
            // The camera starts at Utils.getWarsawLocation() and the my-location layer is enabled
            // before any partner data is applied, so the map shows that starting view until a
            // marker is placed.
            googleMap = supportMapFragment.getMap();
            googleMap.moveCamera(Utils.getWarsawLocation());
            googleMap.setMyLocationEnabled(true);

            if(partner != null) {
                setData(partner);
            }
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(partnerReceiver);
    }

    private BroadcastReceiver partnerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Partner partner = (Partner) intent.getSerializableExtra("partner");
            if(partner != null) {
                setData(partner);
            }
        }
    };

    private void setData(final Partner partner) {

        // With a district the address has three comma-separated parts (street, district name,
        // city); without one it has two (street, city).
        if(partner.district != null) {
            txtPartnerLocationFullAddress.setText(String.format("%s, %s, %s", partner.street, partner.district.nazwa, partner.city));
        } else {
            txtPartnerLocationFullAddress.setText(String.format("%s, %s", partner.street,  partner.city));
        }


        // Marker work waits for the map-loaded callback; each setData call replaces the previously
        // set callback with one bound to the newer partner.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Both coordinates are strings; when either is empty no marker is added and the
                // camera stays where it is. Text that is not a number makes parseDouble throw
                // NumberFormatException.
                if(!TextUtils.isEmpty(partner.lat) && !TextUtils.isEmpty(partner.lng)) {
                    double lat = Double.parseDouble(partner.lat);
                    double lng = Double.parseDouble(partner.lng);
                    LatLng place = new LatLng(lat, lng);
                    googleMap.addMarker(new MarkerOptions().position(place).title(partner.name));
                    // Zoom level 13 is fixed; animateCamera moves to the marker smoothly instead
                    // of jumping.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(place, 13.0F);
                    googleMap.animateCamera(cameraUpdate);
                }
            }
        });

    }
}
