/*
 * Shows one promotion's details: logo, title, date range, district, category, HTML description and
 * a link icon. The Promotion comes from the arguments under "promotion". When the device is online
 * and the promotion lacks complete data, a progress bar is shown. It is hidden when a
 * PromotionsManager.ACTION_DOWNLOADED broadcast brings a complete promotion. Every broadcast that
 * carries a promotion redraws the views through setData. The receiver is registered in
 * onCreateView when arguments exist and is unregistered in onDestroyView.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import pl.belberex.Data.Promotion;
import pl.belberex.Managers.PromotionsManager;
import pl.belberex.Other.Config;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class PromotionDetailsFragment extends Fragment {
    private TextView txtPromotionDetailsTitle;
    private TextView txtPromotionDetailsDate;
    private TextView txtPromotionDetailsDistrict;
    private TextView txtPromotionDetailsDesc;
    private TextView txtPromotionDetailsCategories;
    private ProgressBar progressBarPromotionDetails;
    private ImageView imgPromotionDetails;
    private ImageView imgPromotionUrl;

    public PromotionDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_promotions_details, container, false);

        final Bundle bundle = getArguments();
        // Without arguments the inflated layout is returned as it is: no views are looked up, no
        // receiver is registered and no ad is loaded.
        if (bundle != null) {
            getActivity().registerReceiver(promotionReceiver, new IntentFilter(PromotionsManager.ACTION_DOWNLOADED));

            final Promotion promotion = (Promotion) bundle.getSerializable("promotion");

            txtPromotionDetailsCategories = (TextView) rootView.findViewById(R.id.txtPromotionDetailsCategories);
            txtPromotionDetailsTitle = (TextView) rootView.findViewById(R.id.txtPromotionDetailsTitle);
            txtPromotionDetailsDate = (TextView) rootView.findViewById(R.id.txtPromotionDetailsDate);
            txtPromotionDetailsDistrict = (TextView) rootView.findViewById(R.id.txtPromotionDetailsDistrict);
            txtPromotionDetailsDesc = (TextView) rootView.findViewById(R.id.txtPromotionDetailsDesc);
            progressBarPromotionDetails = (ProgressBar) rootView.findViewById(R.id.progressBarPromotionDetails);
            imgPromotionDetails = (ImageView) rootView.findViewById(R.id.imgPromotionDetails);
            imgPromotionUrl = (ImageView) rootView.findViewById(R.id.imgPromotionUrl);

            // Positions the link icon against the title before any data arrives.
            Utils.setImageUrlInPosition(imgPromotionUrl, txtPromotionDetailsTitle, rootView);

            if (promotion != null) {
                // Offline, no update is expected, so the bar stays hidden even for incomplete
                // data.
                if (Utils.isConnected(getActivity()) && !promotion.hasCompleteData())
                    progressBarPromotionDetails.setVisibility(View.VISIBLE);
                setData(promotion);
            }

            Utils.loadAd(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(promotionReceiver);
    }

    /**
     * Any promotion that is broadcast replaces the shown data. A partial one is still drawn, and
     * the bar stays visible until a complete one arrives.
     */
    private BroadcastReceiver promotionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Promotion promotion = (Promotion) intent.getSerializableExtra("promotion");
            if (promotion != null) {
                if (promotion.hasCompleteData())
                    progressBarPromotionDetails.setVisibility(View.GONE);

                setData(promotion);
            }
        }
    };

    /**
     * Can run several times, once for the arguments and again for each broadcast. Each call starts
     * a new logo load and replaces the click listeners.
     */
    private void setData(final Promotion promotion) {
        // The CDN base URL stored in shared preferences is joined with the logo path by
        // Utils.getLink.
        final String url = Utils.getStringFromSP(getActivity(), PromotionsManager.SHARED_PREFS_CDN_URL);
        // The image is loaded without a target view and is set only in onLoadingComplete, so a
        // failed or cancelled load leaves the previous image in place.
        ImageLoader.getInstance().loadImage(Utils.getLink(url, promotion.logo), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imgPromotionDetails.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Tapping the image toggles its height between square and the default height
        imgPromotionDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The measured size is read at tap time, so it reflects the current animated
                // height.
                final int imgHeight = imgPromotionDetails.getMeasuredHeight();
                final int imgWidth = imgPromotionDetails.getMeasuredWidth();

                final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Each frame writes the animated value into the layout params and sets
                        // them again, which makes the view lay itself out at the new height.
                        int value = (int) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = imgPromotionDetails.getLayoutParams();
                        layoutParams.height = value;
                        imgPromotionDetails.setLayoutParams(layoutParams);
                    }
                };

                // Example: with width 720 and height 400, the tap animates 400→720 to make the
                // image square. The next tap finds 720 == 720 and animates back to
                // details_image_height.
                if (imgHeight != imgWidth) {
                    ValueAnimator anim = ValueAnimator.ofInt(imgHeight, imgWidth);
                    anim.addUpdateListener(animatorUpdateListener);
                    anim.setDuration(Config.IMG_DETAILS_ANIMATE_TIME);
                    anim.start();
                } else {
                    // getDimension returns pixels as a float, and the cast drops the fraction.
                    final int defaultHeight = (int) getResources().getDimension(R.dimen.details_image_height);
                    ValueAnimator anim = ValueAnimator.ofInt(imgHeight, defaultHeight);
                    anim.addUpdateListener(animatorUpdateListener);
                    anim.setDuration(Config.IMG_DETAILS_ANIMATE_TIME);
                    anim.start();
                }
            }
        });

        // With no category, the text view keeps whatever it showed before.
        if (promotion.category != null)
            txtPromotionDetailsCategories.setText(promotion.category.nazwa);

        txtPromotionDetailsTitle.setText(promotion.name);
        // Both dates are formatted by Utils.dateToString and joined as "from - to".
        txtPromotionDetailsDate.setText(String.format("%s - %s", Utils.dateToString(promotion.activeFrom), Utils.dateToString(promotion.activeTo)));

        // A null district means the promotion covers the whole city.
        if (promotion.district != null)
            txtPromotionDetailsDistrict.setText(promotion.district.nazwa);
        else
            txtPromotionDetailsDistrict.setText(R.string.whole_city);

        // The description is HTML and is rendered into styled text rather than shown raw.
        txtPromotionDetailsDesc.setText(Html.fromHtml(promotion.description));

        // The icon is shown only for a non-empty slug. This method never hides it again if a later
        // promotion has no slug.
        if (!TextUtils.isEmpty(promotion.slug)) {
            imgPromotionUrl.setVisibility(View.VISIBLE);
            imgPromotionUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is built from the slug and the promotion subsite.
                    Utils.openUrl(getActivity(), Utils.slugConcat(promotion.slug, Config.SUBSITE_PROMOTION));
                }
            });
        }
    }
}
