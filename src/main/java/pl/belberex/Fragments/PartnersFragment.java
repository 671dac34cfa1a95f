/*
 * Shows a filterable list of partners with pull-to-refresh, and tapping a row opens the details
 * screen for that partner's id. A swipe downloads filters and partners again. A
 * PartnersManager.ACTION_ALL_DOWNLOADED broadcast or the refresh menu item only re-filters. All
 * three paths end in updateAdapterInUiThread, which reads the host PartnersActivity's selected
 * district and partner type and runs FilterAsyncTask. The task invalidates the adapter and shows
 * the spinner first, then filters, notifies and hides the spinner. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so it listens only while the view exists.
 */
package pl.belberex.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import pl.belberex.Activities.PartnersActivity;
import pl.belberex.Activities.PartnersDetailsActivity;
import pl.belberex.Adapters.PartnersListViewAdapter;
import pl.belberex.Data.District;
import pl.belberex.Data.Partner;
import pl.belberex.Data.PartnerType;
import pl.belberex.Interfaces.ManagerResponseInterface;
import pl.belberex.Managers.FiltersManager;
import pl.belberex.Managers.PartnersManager;
import pl.belberex.Other.ResponseError;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class PartnersFragment extends Fragment {
    /**
     * The adapter is shared by the row click listener, the swipe listener and FilterAsyncTask, and
     * is recreated with each new view.
     */
    private PartnersListViewAdapter partnersListViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public PartnersFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_partners, container, false);

        // Pairs with the unregister in onDestroyView, so each view creation must be matched by its
        // destruction.
        getActivity().registerReceiver(partnerReceiver, new IntentFilter(PartnersManager.ACTION_ALL_DOWNLOADED));

        // Without this the fragment never receives the refresh item in onOptionsItemSelected.
        setHasOptionsMenu(true);

        final ListView lv = (ListView) rootView.findViewById(R.id.lvPartners);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srPartners);

        partnersListViewAdapter = new PartnersListViewAdapter(getActivity());
        lv.setAdapter(partnersListViewAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final Partner partner = partnersListViewAdapter.getItem(position);
                final Intent intent = new Intent(getActivity(), PartnersDetailsActivity.class);
                // Only the id is passed, so the details screen has to look the partner up itself.
                intent.putExtra("partner", partner.id);
                getFragmentManager().beginTransaction().show(PartnersFragment.this).commit();
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (partnersListViewAdapter != null) {
                    // The null callback means no answer is awaited for filters; only the partners
                    // answer triggers a re-filter.
                    new FiltersManager(getActivity()).getAll(null);
                    new PartnersManager(getActivity()).getAll(new ManagerResponseInterface() {
                        @Override
                        public void onResponse(ResponseError responseError) {
                            // Runs on error as well as on success, and on whatever thread the
                            // manager answers on; updateAdapterInUiThread moves the work to the UI
                            // thread.
                            updateAdapterInUiThread();
                        }
                    });
                }
            }
        });

        // The stored flag decides whether the spinner starts visible; when no value is stored it
        // is false.
        final boolean showRefresh = Utils.getSharedPreferencesBool(getActivity(), PartnersManager.SHARED_PREFS_DOWNLOADING, false);
        // Posted so setRefreshing runs after the layout is attached, where the indicator can
        // actually appear.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(showRefresh);
            }
        });

        Utils.loadAd(rootView);

        return rootView;
    }

    private void updateAdapterInUiThread() {
        // The host must be a PartnersActivity, because the cast fails for any other activity.
        final PartnersActivity partnersActivity = (PartnersActivity) getActivity();
        if (partnersActivity == null) return; // left before the answer came: no list to refill
        // The selection is read inside the Runnable, so the task uses whatever district and type
        // are selected when it runs, not when the request was made.
        partnersActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new FilterAsyncTask(partnersActivity.selectedDistrict, partnersActivity.selectedPartnerType).execute();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(partnerReceiver);
    }

    /**
     * Created with the fragment, so it already exists when onCreateView registers it.
     */
    private BroadcastReceiver partnerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAdapterInUiThread();
        }
    };

    /**
     * Lets the caller pass the district and type directly instead of reading them from the
     * activity.
     */
    public void filter(District district, PartnerType partnerType) {
        new FilterAsyncTask(district, partnerType).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Setting the spinner first makes the isRefreshing check in onPreExecute skip a
                // second post.
                swipeRefreshLayout.setRefreshing(true);
                updateAdapterInUiThread();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs the adapter's filter in onPostExecute, on the UI thread, so the rows the ListView reads
     * never change during its layout. district and partnerType are passed through as given,
     * including null.
     */
    private class FilterAsyncTask extends AsyncTask<Void, Void, Void> {
        private District district;
        private PartnerType partnerType;

        public FilterAsyncTask(District district, PartnerType partnerType) {
            this.district = district;
            this.partnerType = partnerType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The adapter is invalidated while the task runs; its rows change only in onPostExecute.
            partnersListViewAdapter.notifyDataSetInvalidated();
            // Avoids posting another setRefreshing when a swipe or the menu item already shows the
            // spinner.
            if (!swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // No background work; the task only splits invalidation and filtering across a trip
            // through the message queue.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            partnersListViewAdapter.filter(district, partnerType);
            partnersListViewAdapter.notifyDataSetChanged();
            // Hides the spinner after every filter, even while a download started elsewhere may
            // still be running.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
