/*
 * Inflates the main layout and routes taps on its three buttons to one click handler that opens
 * the matching list screen. onCreateView registers the fragment itself as the listener for each
 * button. onClick maps the tapped view's id to an activity class and starts it, using the hosting
 * activity as the context.
 */
package pl.belberex.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.belberex.Activities.EventsActivity;
import pl.belberex.Activities.PartnersActivity;
import pl.belberex.Activities.PromotionsActivity;
import pl.belberex.R;

/**
 * Main screen: entries to partners, promotions and events.
 */
public class MainFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // All three buttons share this fragment as their listener, so onClick has to tell them
        // apart by view id.
        rootView.findViewById(R.id.btnPartners).setOnClickListener(this);
        rootView.findViewById(R.id.btnPromotions).setOnClickListener(this);
        rootView.findViewById(R.id.btnEvents).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Class<?> activity;
        switch (v.getId()) {
            case R.id.btnPartners:
                activity = PartnersActivity.class;
                break;
            case R.id.btnPromotions:
                activity = PromotionsActivity.class;
                break;
            // Only three buttons are registered, so the only view that reaches this branch is
            // btnEvents, which opens EventsActivity.
            default:
                activity = EventsActivity.class;
                break;
        }
        startActivity(new Intent(getActivity(), activity));
    }
}
