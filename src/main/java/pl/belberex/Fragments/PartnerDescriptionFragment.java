/*
 * Shows a partner's name and HTML-formatted description taken from the Serializable "partner"
 * argument, with a progress bar while fuller data is expected. When the view is created it
 * registers for PartnersManager.ACTION_DOWNLOADED; each such broadcast carrying a partner rewrites
 * both texts and hides the progress bar once that partner's data is complete. The receiver is
 * unregistered in onDestroyView.
 */
package pl.belberex.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import pl.belberex.Data.Partner;
import pl.belberex.Managers.PartnersManager;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class PartnerDescriptionFragment extends Fragment {

    private TextView txtPartnerDescriptionTitle;
    private TextView txtPartnerDescription;
    private ProgressBar progressBarPartnerDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_partners_description, container, false);
        Bundle bundle = getArguments();
        // Without arguments nothing is bound: no receiver, no text views, no ad.
        if(bundle != null) {
            getActivity().registerReceiver(partnerReceiver, new IntentFilter(PartnersManager.ACTION_DOWNLOADED));
            Partner partner = (Partner) bundle.getSerializable("partner");

            txtPartnerDescriptionTitle = (TextView) rootView.findViewById(R.id.txtPartnerDescriptionTitle);
            txtPartnerDescription = (TextView) rootView.findViewById(R.id.txtPartnerDescription);

            progressBarPartnerDescription = (ProgressBar) rootView.findViewById(R.id.progressBarPartnerDescription);

            if(partner != null) {
                // The bar appears only when the device is online and the partner lacks complete
                // data; offline, the partial data is shown without a loading indicator.
                if(Utils.isConnected(getActivity())) {
                    if(!partner.hasCompleteData()) {
                        progressBarPartnerDescription.setVisibility(View.VISIBLE);
                    }
                }
                setData(partner);
            }
            Utils.loadAd(rootView);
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
            // A broadcast with incomplete data still updates the texts but leaves the progress bar
            // visible.
            if(partner != null) {
                if(partner.hasCompleteData()) {
                    progressBarPartnerDescription.setVisibility(View.GONE);
                }
                setData(partner);
            }
        }
    };

    private void setData(Partner partner) {
        txtPartnerDescriptionTitle.setText(partner.name);
        // Html.fromHtml turns the description markup into styled text instead of showing the tags
        // literally.
        txtPartnerDescription.setText(Html.fromHtml(partner.description));
    }
}
