/*
 * Shows a partner's type, name, district, address, HTML special offer, a logo image and an
 * optional link to the partner's page, all filled from a Partner object. The object comes first
 * from the Serializable "partner" argument and then from each PartnersManager.ACTION_DOWNLOADED
 * broadcast, both going through setData. setData reloads the logo and replaces the click listeners
 * each time it runs. Tapping the logo animates its height between a square and a fixed dimension.
 * The receiver is registered while the view exists and unregistered in onDestroyView.
 */
package pl.belberex.Fragments;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import pl.belberex.Data.Partner;
import pl.belberex.Managers.PartnersManager;
import pl.belberex.Other.Config;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class PartnerDetailsFragment extends Fragment {

    private TextView txtPartnerDetailsType;
    private TextView txtPartnerDetailsTitle;
    private TextView txtPartnerDetailsDistrict;
    private TextView txtPartnerDetailsAddress;
    private TextView txtPartnerDetailsSpecialOffer;

    private ImageView imgPartnerUrl;
    private ImageView imgPartnerDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_partners_details, container, false);
        Bundle bundle = getArguments();
        // Without arguments the view and text fields stay null and no partner is shown.
        if(bundle != null) {
            getActivity().registerReceiver(partnerReceiver, new IntentFilter(PartnersManager.ACTION_DOWNLOADED));
            Partner partner = (Partner) bundle.getSerializable("partner");

            txtPartnerDetailsType = (TextView) rootView.findViewById(R.id.txtPartnerDetailsType);
            txtPartnerDetailsTitle = (TextView) rootView.findViewById(R.id.txtPartnerDetailsTitle);
            txtPartnerDetailsDistrict = (TextView) rootView.findViewById(R.id.txtPartnerDetailsDistrict);
            txtPartnerDetailsAddress = (TextView) rootView.findViewById(R.id.txtPartnerDetailsAddress);
            txtPartnerDetailsSpecialOffer = (TextView) rootView.findViewById(R.id.txtPartnerDetailsSpecialOffer);

            imgPartnerDetails = (ImageView) rootView.findViewById(R.id.imgPartnerDetails);
            imgPartnerUrl = (ImageView) rootView.findViewById(R.id.imgPartnerUrl);
            Utils.setImageUrlInPosition(imgPartnerUrl, txtPartnerDetailsTitle, rootView);

            if(partner != null) {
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
            if(partner != null) {
                setData(partner);
            }
        }
    };

    /**
     * Can run several times per view: each call starts a new logo load and installs new click
     * listeners that replace the previous ones.
     */
    private void setData(final Partner partner) {
        // The logo path is joined with the CDN base URL cached in shared preferences under
        // PartnersManager.SHARED_PREFS_CDN_URL.
        String cdn_url = Utils.getStringFromSP(getActivity(), PartnersManager.SHARED_PREFS_CDN_URL);
        // Only onLoadingComplete acts: the bitmap is set on the image by hand, while a failed or
        // cancelled load leaves whatever image was there.
        ImageLoader.getInstance().loadImage(Utils.getLink(cdn_url, partner.logo), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                imgPartnerDetails.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        imgPartnerDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Measured sizes are read at click time, so the toggle follows the image's current
                // on-screen shape.
                int imgHeight = imgPartnerDetails.getMeasuredHeight();
                int imgWidth = imgPartnerDetails.getMeasuredWidth();

                // Each animation frame writes the animated value into the layout height and
                // reapplies the params so the view is laid out again.
                ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = imgPartnerDetails.getLayoutParams();
                        layoutParams.height = val;
                        imgPartnerDetails.setLayoutParams(layoutParams);
                    }
                };


                // A non-square image animates its height to its width, becoming square; a square
                // one returns to the details_image_height dimension. For example, a 1080 wide, 300
                // high image animates 300 to 1080, and the next tap animates 1080 back to the
                // dimension's pixel value.
                if(imgHeight != imgWidth) {
                    ValueAnimator anim = ValueAnimator.ofInt(imgHeight, imgWidth);
                    anim.addUpdateListener(animatorUpdateListener);
                    anim.setDuration(Config.IMG_DETAILS_ANIMATE_TIME);
                    anim.start();
                } else {
                    // getDimension returns pixels as a float; the cast truncates the fraction.
                    int newHeight = (int)getResources().getDimension(R.dimen.details_image_height);
                    ValueAnimator anim = ValueAnimator.ofInt(imgHeight, newHeight);
                    anim.addUpdateListener(animatorUpdateListener);
                    anim.setDuration(Config.IMG_DETAILS_ANIMATE_TIME);
                    anim.start();
                }
            }
        });

        // When partner_type is null the type label is left untouched, so it keeps any text set by
        // an earlier call.
        if(partner.partner_type != null) {
            txtPartnerDetailsType.setText(partner.partner_type.typ);
        }

        txtPartnerDetailsTitle.setText(partner.name);

        // The district row is hidden rather than left blank when the partner has no district.
        if(partner.district != null) {
            txtPartnerDetailsDistrict.setText(partner.district.nazwa);
            txtPartnerDetailsDistrict.setVisibility(View.VISIBLE);
        } else {
            txtPartnerDetailsDistrict.setVisibility(View.GONE);
        }

        // String.format writes a null street or city as the text "null".
        txtPartnerDetailsAddress.setText(String.format("%s, %s", partner.street, partner.city));
        txtPartnerDetailsSpecialOffer.setText(Html.fromHtml(partner.specialOffer));

        // The link icon is shown and wired only for a non-empty slug; the opened URL is built from
        // the slug and Config.SUBSITE_PARTNERS.
        if(!TextUtils.isEmpty(partner.slug)) {
            imgPartnerUrl.setVisibility(View.VISIBLE);
            imgPartnerUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openUrl(getActivity(), Utils.slugConcat(partner.slug, Config.SUBSITE_PARTNERS));
                }
            });
        }
    }

}
