/*
 * Shows one event's details: onCreateView reads the Event from the fragment arguments, binds the
 * views and fills them through setData. A receiver registered for EventsManager.ACTION_DOWNLOADED
 * calls setData again with each Event a broadcast carries, and hides the progress bar once that
 * event has complete data. The receiver is registered only when arguments exist and is
 * unregistered in onDestroyView. setData loads the poster asynchronously, makes a tap on the
 * poster animate its height, and joins the category names. It also shows the link icon when the
 * event has a slug; onResume sets the categories frame's right margin from that icon's width.
 */
package pl.belberex.Fragments;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import pl.belberex.Data.Event;
import pl.belberex.Managers.EventsManager;
import pl.belberex.Other.Config;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class EventDetailsFragment extends Fragment {

    private TextView txtEventDetailsCategories;
    private TextView txtEventDetailsTitle;
    private TextView txtEventDetailsDate;
    private TextView txtEventDetailsDistrict;
    private TextView txtEventDetailsLocation;
    private TextView txtEventDetailsAddress;
    private TextView txtEventDetailsDesc;
    private ImageView imgEventDetails;
    private ImageView imgEventUrl;
    private ProgressBar progressBarEventDetails;

    private FrameLayout frameEventDetailsCategories;

    /**
     * Runs for every ACTION_DOWNLOADED broadcast while the view exists, and ignores intents
     * without an Event extra. A partial update refreshes the texts but leaves the spinner running
     * until an event with complete data arrives.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Event event = (Event) intent.getSerializableExtra("event");
            if(event != null) {
                if (event.hasCompleteData()) progressBarEventDetails.setVisibility(View.GONE);
                setData(event);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_events_details, container, false);
        Bundle bundle = getArguments();

        if (bundle != null) {
            // A receiver registered without a handler runs on the main thread, so onReceive cannot
            // fire before this method returns and the view fields below are assigned.
            getActivity().registerReceiver(eventReceiver, new IntentFilter(EventsManager.ACTION_DOWNLOADED));

            Event event = (Event) bundle.getSerializable("event");

            txtEventDetailsCategories = (TextView) rootView.findViewById(R.id.txtEventDetailsCategories);
            txtEventDetailsTitle = (TextView) rootView.findViewById(R.id.txtEventDetailsTitle);
            txtEventDetailsDate = (TextView) rootView.findViewById(R.id.txtEventDetailsDate);
            txtEventDetailsDistrict = (TextView) rootView.findViewById(R.id.txtEventDetailsDistrict);
            txtEventDetailsLocation = (TextView) rootView.findViewById(R.id.txtEventDetailsLocation);
            txtEventDetailsAddress = (TextView) rootView.findViewById(R.id.txtEventDetailsAddress);
            txtEventDetailsDesc = (TextView) rootView.findViewById(R.id.txtEventDetailsDesc);
            imgEventDetails = (ImageView) rootView.findViewById(R.id.imgEventDetails);
            imgEventUrl = (ImageView) rootView.findViewById(R.id.imgEventUrl);
            progressBarEventDetails = (ProgressBar) rootView.findViewById(R.id.progressBarEventDetails);
            frameEventDetailsCategories = (FrameLayout) rootView.findViewById(R.id.frameEventDetailsCategories);

            Utils.setImageUrlInPosition(imgEventUrl, txtEventDetailsTitle, rootView);

            if(event != null) {
                // The spinner is shown only when there is a connection and the event still lacks
                // data. The receiver hides it when a complete copy arrives; offline, it keeps its
                // layout visibility.
                if (Utils.isConnected(getActivity()) && !event.hasCompleteData())
                    progressBarEventDetails.setVisibility(View.VISIBLE);

                setData(event);
            }

            Utils.loadAd(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // right margin of the categories frame leaves room for the URL icon, applied once the icon is measured
        imgEventUrl.post(new Runnable() {
            @Override
            public void run() {
                // Example: a padding dimension of 8px and an icon measured at 48px wide give a
                // right margin of 56px.
                Resources resources = getResources();
                float px = resources.getDimension(R.dimen.url_image_r_padding);
                px += imgEventUrl.getMeasuredWidth();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameEventDetailsCategories.getLayoutParams();
                // The cast to int drops any fraction left by the dimension conversion.
                params.setMargins(0, 0, (int) px, 0);
                frameEventDetailsCategories.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView, so no broadcast reaches views of a
        // destroyed layout.
        getActivity().unregisterReceiver(eventReceiver);
    }

    /**
     * Called once from onCreateView and again for each broadcast event. Each call reloads the
     * poster and replaces the click listeners with ones bound to the newer event.
     */
    private void setData(final Event event) {
        String cdn_url = Utils.getStringFromSP(getActivity(), EventsManager.SHARED_PREFS_CDN_URL);
        // The poster URL is built from the CDN base stored in shared preferences. The bitmap is
        // set only on successful completion, so a failed or cancelled load keeps whatever image
        // was shown before.
        ImageLoader.getInstance().loadImage(Utils.getLink(cdn_url, event.poster), new ImageLoadingListener() {
            public void onLoadingStarted(String imageUri, View view) {
            }

            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imgEventDetails.setImageBitmap(loadedImage);
            }

            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        imgEventDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the height. If the poster is not square, its height animates to
                // its width; if it is square, it animates back to details_image_height. Example:
                // at 1080 wide and 400 tall, a tap animates 400 to 1080, and the next tap goes
                // from 1080 back to the dimension.
                int imgHeight = imgEventDetails.getMeasuredHeight();
                int imgWidth = imgEventDetails.getMeasuredWidth();

                ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Every animation frame writes the height straight into the layout params,
                        // and setLayoutParams triggers a relayout at that size.
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = imgEventDetails.getLayoutParams();
                        layoutParams.height = val;
                        imgEventDetails.setLayoutParams(layoutParams);
                    }
                };

                if (imgHeight != imgWidth) {
                    ValueAnimator anim = ValueAnimator.ofInt(imgHeight, imgWidth);
                    anim.addUpdateListener(animatorUpdateListener);
                    anim.setDuration(Config.IMG_DETAILS_ANIMATE_TIME);
                    anim.start();
                } else {
                    int newHeight = (int) getResources().getDimension(R.dimen.details_image_height);
                    ValueAnimator anim = ValueAnimator.ofInt(imgHeight, newHeight);
                    anim.addUpdateListener(animatorUpdateListener);
                    anim.setDuration(Config.IMG_DETAILS_ANIMATE_TIME);
                    anim.start();
                }
            }
        });

        // Names are joined with ", ", so categories A, B and C read "A, B, C". An empty list
        // leaves the previous text in place.
        int categoriesCount = event.categories.size();
        if (categoriesCount == 1)
            txtEventDetailsCategories.setText(event.categories.get(0).nazwa);
        else if (categoriesCount > 1) {
            String categories = "";
            for (int i = 0; i < categoriesCount; i++) {
                categories += event.categories.get(i).nazwa;
                if (i != categoriesCount - 1) categories += ", ";
            }
            txtEventDetailsCategories.setText(categories);
        }

        txtEventDetailsTitle.setText(event.name);
        txtEventDetailsDate.setText(Utils.dateToString(event.dateTime));

        // An event without a district shows the whole_city string instead.
        if (event.district != null) txtEventDetailsDistrict.setText(event.district.nazwa);
        else txtEventDetailsDistrict.setText(R.string.whole_city);

        txtEventDetailsLocation.setText(event.event_location);
        txtEventDetailsAddress.setText(event.address);
        // The full description is treated as HTML, so its markup is rendered rather than shown as
        // text.
        txtEventDetailsDesc.setText(Html.fromHtml(event.full_desc));

        // The icon is made visible only for a non-empty slug and is never hidden here. Once shown,
        // it stays visible across later updates. The link combines the slug, the event subsite and
        // the event's date string.
        if (!TextUtils.isEmpty(event.slug)) {
            imgEventUrl.setVisibility(View.VISIBLE);
            imgEventUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openUrl(getActivity(), Utils.slugConcat(event.slug, Config.SUBSITE_EVENT, Utils.dateToEventDateString(event.dateTime)));
                }
            });
        }
    }
}
