/*
 * Shows a filterable list of promotions with pull-to-refresh, and tapping a row opens the details
 * screen for that promotion's id. A swipe downloads filters and promotions again. A
 * PromotionsManager.ACTION_ALL_DOWNLOADED broadcast or the refresh menu item only re-filters.
 * Every path ends in updateAdapterInUiThread, which reads the host PromotionsActivity's selected
 * district and category and runs FilterAsyncTask. The task invalidates the adapter and shows the
 * spinner first, then filters, notifies and hides it. The receiver is registered in onCreateView
 * and unregistered in onDestroyView.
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

import pl.belberex.Activities.PromotionsActivity;
import pl.belberex.Activities.PromotionsDetailsActivity;
import pl.belberex.Adapters.PromotionsListViewAdapter;
import pl.belberex.Data.District;
import pl.belberex.Data.Promotion;
import pl.belberex.Data.PromotionCategory;
import pl.belberex.Interfaces.ManagerResponseInterface;
import pl.belberex.Managers.FiltersManager;
import pl.belberex.Managers.PromotionsManager;
import pl.belberex.Other.ResponseError;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class PromotionsFragment extends Fragment {
    /**
     * The adapter is used by the row clicks, the swipe refresh and FilterAsyncTask, and a new one
     * is made with each view.
     */
    private PromotionsListViewAdapter promotionsListViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public PromotionsFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_promotions, container, false);

        // Balanced by the unregister in onDestroyView, so the receiver is active only while the
        // view exists.
        getActivity().registerReceiver(promotionReceiver, new IntentFilter(PromotionsManager.ACTION_ALL_DOWNLOADED));

        // Required for the refresh item to reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        final ListView lv = (ListView) rootView.findViewById(R.id.lvPromotions);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srPromotions);

        promotionsListViewAdapter = new PromotionsListViewAdapter(getActivity());
        lv.setAdapter(promotionsListViewAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final Promotion promotion = promotionsListViewAdapter.getItem(position);
                final Intent intent = new Intent(getActivity(), PromotionsDetailsActivity.class);
                // Only the id travels in the intent, so the details screen must find the promotion
                // by it.
                intent.putExtra("promotion", promotion.id);
                getFragmentManager().beginTransaction().show(PromotionsFragment.this).commit();
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (promotionsListViewAdapter != null) {
                    // No callback is given for filters, so the re-filter waits only on the
                    // promotions answer.
                    new FiltersManager(getActivity()).getAll(null);
                    new PromotionsManager(getActivity()).getAll(new ManagerResponseInterface() {
                        @Override
                        public void onResponse(ResponseError responseError) {
                            // Re-filters whether or not responseError reports a failure, from the
                            // manager's thread; updateAdapterInUiThread moves the work to the UI
                            // thread.
                            updateAdapterInUiThread();
                        }
                    });
                }
            }
        });

        // The initial spinner state comes from this stored flag, and it is false when the flag was
        // never written.
        final boolean showRefresh = Utils.getSharedPreferencesBool(getActivity(), PromotionsManager.SHARED_PREFS_DOWNLOADING, false);
        // Posting delays setRefreshing until the layout is attached, where the indicator can show.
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
        // Fails with ClassCastException unless the host is a PromotionsActivity.
        final PromotionsActivity promotionsActivity = (PromotionsActivity) getActivity();
        if (promotionsActivity == null) return; // left before the answer came: no list to refill
        // The district and category are read when the Runnable runs, so the most recent selection
        // is used.
        promotionsActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new FilterAsyncTask(promotionsActivity.selectedDistrict, promotionsActivity.selectedPromotionCategory).execute();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(promotionReceiver);
    }

    /**
     * Created together with the fragment, so it exists before onCreateView registers it.
     */
    private BroadcastReceiver promotionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAdapterInUiThread();
        }
    };

    /**
     * Lets the caller filter by explicit values instead of the activity's current selection.
     */
    public void filter(District district, PromotionCategory promotionCategory) {
        new FilterAsyncTask(district, promotionCategory).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Turning the spinner on first means onPreExecute does not post it again.
                swipeRefreshLayout.setRefreshing(true);
                updateAdapterInUiThread();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Filters the adapter in onPostExecute, on the UI thread, so the rows the ListView reads never
     * change during its layout. district and promotionCategory are passed through unchanged,
     * including null.
     */
    private class FilterAsyncTask extends AsyncTask<Void, Void, Void> {
        private District district;
        private PromotionCategory promotionCategory;

        public FilterAsyncTask(District district, PromotionCategory promotionCategory) {
            this.district = district;
            this.promotionCategory = promotionCategory;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The adapter is invalidated while the task runs; its rows change only in onPostExecute.
            promotionsListViewAdapter.notifyDataSetInvalidated();
            // Skips the post when a swipe or the menu item already shows the spinner.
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
            // Nothing happens off the UI thread; the task only orders invalidation before
            // filtering.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            promotionsListViewAdapter.filter(district, promotionCategory);
            promotionsListViewAdapter.notifyDataSetChanged();
            // Hides the spinner after every filter, even if a download may still be running.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
