/*
 * Lists events and keeps the list in step with the host activity's filters. The adapter is built
 * with the activity's selected payment, and tapping a row opens EventsDetailsActivity.
 * Swipe-to-refresh, the refresh menu item, the ACTION_ALL_DOWNLOADED broadcast and the
 * EventsManager.getAll callback all end in updateAdapterInUiThread. That method starts a
 * FilterAsyncTask with the activity's current district, category and payment, while filter()
 * starts one with values supplied by the caller. The task invalidates the list and shows the
 * spinner first, then applies the filter and hides the spinner.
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

import pl.belberex.Activities.EventsActivity;
import pl.belberex.Activities.EventsDetailsActivity;
import pl.belberex.Adapters.EventsListViewAdapter;
import pl.belberex.Data.District;
import pl.belberex.Data.Event;
import pl.belberex.Data.EventCategory;
import pl.belberex.Interfaces.ManagerResponseInterface;
import pl.belberex.Managers.EventsManager;
import pl.belberex.Managers.FiltersManager;
import pl.belberex.Other.ResponseError;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class EventsFragment extends Fragment {

    private EventsListViewAdapter eventsListViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAdapterInUiThread();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);

        // Registered on every view creation and unregistered in onDestroyView, so each
        // registration has a matching removal.
        getActivity().registerReceiver(eventReceiver, new IntentFilter(EventsManager.ACTION_ALL_DOWNLOADED));

        setHasOptionsMenu(true);
        ListView lv = (ListView) rootView.findViewById(R.id.lvEvents);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srEvents);

        // The host must be an EventsActivity; any other activity makes this cast throw
        // ClassCastException.
        final EventsActivity eventsActivity = ((EventsActivity) getActivity());
        eventsListViewAdapter = new EventsListViewAdapter(eventsActivity, eventsActivity.selectedPayment);
        lv.setAdapter(eventsListViewAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Event event = eventsListViewAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), EventsDetailsActivity.class);
                // Only the event id goes into the "event" extra, not the Event object itself.
                intent.putExtra("event", event.id);

                getFragmentManager().beginTransaction().show(EventsFragment.this).commit();

                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (eventsListViewAdapter != null) {
                    // The filters download passes a null callback, so nothing waits on it. Only
                    // the events response refills the list.
                    new FiltersManager(getActivity()).getAll(null);
                    new EventsManager(getActivity()).getAll(new ManagerResponseInterface() {
                        @Override
                        public void onResponse(ResponseError responseError) {
                            updateAdapterInUiThread();
                        }
                    });
                }
            }
        });

        // The spinner starts in the state of the shared-preferences downloading flag, false when
        // unset. Posting applies it after the layout is attached.
        final boolean showRefresh = Utils.getSharedPreferencesBool(getActivity(), EventsManager.SHARED_PREFS_DOWNLOADING, false);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(showRefresh);
            }
        });

        Utils.loadAd(rootView);

        return rootView;
    }

    /**
     * Broadcasts and manager callbacks can arrive after the fragment is detached, or off the main
     * thread. The null check and runOnUiThread make sure the task is started on the UI thread,
     * which AsyncTask.execute requires.
     */
    private void updateAdapterInUiThread() {
        final EventsActivity eventsActivity = ((EventsActivity) getActivity());
        if (eventsActivity == null) return; // left before the answer came: no list to refill
        eventsActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new FilterAsyncTask(eventsActivity.selectedDistrict, eventsActivity.selectedEventCategory, eventsActivity.selectedPayment).execute();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(eventReceiver);
    }

    public void filter(District district, EventCategory eventCategory, String payment) {
        new FilterAsyncTask(district, eventCategory, payment).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Setting the spinner here first means onPreExecute finds it already refreshing
                // and does not post another request.
                swipeRefreshLayout.setRefreshing(true);
                updateAdapterInUiThread();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Captures the filter values when it is created, so later changes to the activity's selections
     * do not affect a task already started.
     */
    private class FilterAsyncTask extends AsyncTask<Void, Void, Void> {

        private EventCategory eventCategory;
        private District district;
        private String payment;

        public FilterAsyncTask(District district, EventCategory eventCategory, String payment) {
            this.district = district;
            this.eventCategory = eventCategory;
            this.payment = payment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Invalidating first marks the current rows as no longer valid until onPostExecute has
            // applied the new filter.
            eventsListViewAdapter.notifyDataSetInvalidated();
            // Posting only when not already refreshing avoids queuing a redundant start when the
            // swipe gesture or the menu has already shown the spinner.
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Rows change only here, on the UI thread, so the ListView never lays out a list
            // that is being refilled.
            eventsListViewAdapter.filter(district, eventCategory, payment);
            eventsListViewAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
