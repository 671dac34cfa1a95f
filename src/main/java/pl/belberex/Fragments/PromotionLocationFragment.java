/*
 * Shows where a promotion is: the district and city as text, plus a map marker at its coordinates.
 * The promotion comes from the arguments and again from PromotionsManager.ACTION_DOWNLOADED
 * broadcasts, and both paths go through setData. The map comes from a nested SupportMapFragment
 * and starts on the location from Utils.getWarsawLocation. setData adds the marker only after the
 * map reports it has loaded. The receiver is registered in onCreateView when arguments exist and
 * is unregistered in onDestroyView.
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

import pl.belberex.Data.Promotion;
import pl.belberex.Managers.PromotionsManager;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class PromotionLocationFragment extends Fragment {
    private TextView txtEventLocationFullAddress;
    private GoogleMap googleMap;

    public PromotionLocationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events_location, container, false);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            getActivity().registerReceiver(promotionReceiver, new IntentFilter(PromotionsManager.ACTION_DOWNLOADED));

            final Promotion promotion = (Promotion) bundle.getSerializable("promotion");

            txtEventLocationFullAddress = (TextView) rootView.findViewById(R.id.txtEventLocationFullAddress);

            // The map fragment is nested in this layout, so it is found through the child fragment
            // manager.
            SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            googleMap = fragment.getMap();
            // Sets the camera before any promotion data, so the map has a default view when no
            // coordinates arrive.
            googleMap.moveCamera(Utils.getWarsawLocation());
            googleMap.setMyLocationEnabled(true);

            if (promotion != null)
                setData(promotion);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(promotionReceiver);
    }

    private BroadcastReceiver promotionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Promotion promotion = (Promotion) intent.getSerializableExtra("promotion");
            if (promotion != null)
                setData(promotion);
        }
    };

    private void setData(final Promotion promotion) {
        // A null district is shown as the whole-city text instead of "district, city".
        if (promotion.district != null)
            txtEventLocationFullAddress.setText(String.format("%s, %s", promotion.district.nazwa, promotion.district.city));
        else
            txtEventLocationFullAddress.setText(R.string.whole_city);

        // Setting the callback replaces any earlier one, so after several setData calls only the
        // latest promotion is placed when the map finishes loading.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Without both coordinates, no marker is added and the camera stays on the default
                // location.
                if (TextUtils.isEmpty(promotion.lat) || TextUtils.isEmpty(promotion.lng))
                    return;

                // The coordinates are stored as strings; parseDouble throws NumberFormatException
                // if either one is not a number.
                final double lat = Double.parseDouble(promotion.lat);
                final double lng = Double.parseDouble(promotion.lng);

                final LatLng location = new LatLng(lat, lng);
                googleMap.addMarker(new MarkerOptions().position(location).title(promotion.name));

                // Animates the camera to the marker at zoom level 13.
                final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 13);
                googleMap.animateCamera(cameraUpdate);
            }
        });
    }
}
