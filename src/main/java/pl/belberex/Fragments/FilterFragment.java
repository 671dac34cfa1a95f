/*
 * Shows one list of filter choices in a ListView, picking the adapter by the FilterType given to
 * the two-argument constructor, and reports each tapped item to a FilterItemClickInterface
 * together with that type. The view registers for FiltersManager.ACTION_ALL_DOWNLOADED when it is
 * created and unregisters when it is destroyed. Each such broadcast makes the active adapter
 * reload through getAll() and redraw on the UI thread. Only the adapter field matching filterType
 * is set; the other four stay null.
 */
package pl.belberex.Fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import pl.belberex.Adapters.DistrictListViewAdapter;
import pl.belberex.Adapters.EventCategoryListViewAdapter;
import pl.belberex.Adapters.PartnerTypeListViewAdapter;
import pl.belberex.Adapters.PaymentListViewAdapter;
import pl.belberex.Adapters.PromotionCategoryListViewAdapter;
import pl.belberex.Data.District;
import pl.belberex.Data.EventCategory;
import pl.belberex.Data.PartnerType;
import pl.belberex.Data.PromotionCategory;
import pl.belberex.Interfaces.FilterItemClickInterface;
import pl.belberex.Managers.FiltersManager;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class FilterFragment extends Fragment {

    /**
     * Selects which adapter and item class the fragment uses; the same value is passed back in
     * each click callback so one listener can tell the lists apart.
     */
    public enum  FilterType {
        DISTRICT,
        CATEGORY_EVENT,
        PAYMENT,
        CATEGORY_PROMOTION,
        PARTNER_TYPE
    }
    /**
     * Null when the fragment was built with the no-argument constructor; then onCreateView only
     * logs an error and leaves the list without an adapter or click listener.
     */
    private FilterType filterType;

    /**
     * Receives the selected item; when null, taps are ignored entirely, including the selection
     * highlight.
     */
    private FilterItemClickInterface filterItemClickInterface;

    /**
     * One field per FilterType; onCreateView fills only the one matching filterType, and both the
     * click handler and the refresh code pick the field by switching on that same type.
     */
    private DistrictListViewAdapter dlva = null;
    private EventCategoryListViewAdapter eclva = null;
    private PromotionCategoryListViewAdapter pclva = null;
    private PaymentListViewAdapter plva = null;
    private PartnerTypeListViewAdapter ptlva = null;

    /**
     * Needed by the framework to recreate fragments; an instance made this way has no filter type
     * and no listener.
     */
    public FilterFragment() {}

    /**
     * The SuppressLint silences Android's check against non-default fragment constructors. Both
     * values live only in fields, not in an arguments Bundle, so a fragment recreated through the
     * no-argument constructor comes back with both null.
     */
    @SuppressLint("ValidFragment")
    public FilterFragment(FilterType filterType, FilterItemClickInterface filterItemClickInterface) {
        this.filterType = filterType;
        this.filterItemClickInterface = filterItemClickInterface;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter, container, false);

        // Paired with the unregister in onDestroyView, so each created view holds one registration
        // of filterReceiver.
        getActivity().registerReceiver(filterReceiver, new IntentFilter(FiltersManager.ACTION_ALL_DOWNLOADED));
        ListView listView = (ListView)rootView.findViewById(R.id.lvFilter);

        if(filterType == null) {
            Utils.LogE("FilterFragment", "-------- nie uzywac domyslengo konstruktora! -------");
        } else {
            // Each case builds a fresh adapter from the hosting activity, so a recreated view
            // starts with a new adapter instance and its own selectedPosition.
            switch (filterType) {
                case DISTRICT:
                    dlva = new DistrictListViewAdapter(getActivity());
                    listView.setAdapter(dlva);
                    break;
                case CATEGORY_EVENT:
                    eclva = new EventCategoryListViewAdapter(getActivity());
                    listView.setAdapter(eclva);
                    break;
                case CATEGORY_PROMOTION:
                    pclva = new PromotionCategoryListViewAdapter(getActivity());
                    listView.setAdapter(pclva);
                    break;
                case PAYMENT:
                    plva = new PaymentListViewAdapter(getActivity());
                    listView.setAdapter(plva);
                    break;
                case PARTNER_TYPE:
                    ptlva = new PartnerTypeListViewAdapter(getActivity());
                    listView.setAdapter(ptlva);
                    break;
            }

            // Marks the tapped row as selected in the adapter, redraws so the highlight moves,
            // then hands the item at that position to the listener.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(filterItemClickInterface != null) {
                        switch (filterType) {
                            case DISTRICT:
                                if(dlva != null) {
                                    // The selected index is read from the row view's TAG_FILTERS
                                    // tag rather than from the position argument, so each row view
                                    // must carry an Integer there or the cast fails; the item
                                    // itself is still looked up by position.
                                    dlva.selectedPosition = (Integer)view.getTag(R.id.TAG_FILTERS);
                                    dlva.notifyDataSetChanged();
                                    District district = dlva.getItem(position);

                                    filterItemClickInterface.onFilterItemClick(filterType, district);
                                }
                                break;

                            case CATEGORY_EVENT:
                                if(eclva != null) {
                                    eclva.selectedPosition = (Integer)view.getTag(R.id.TAG_FILTERS);
                                    eclva.notifyDataSetChanged();
                                    EventCategory eventCategory = eclva.getItem(position);
                                    filterItemClickInterface.onFilterItemClick(filterType, eventCategory);

                                }
                                break;

                            case CATEGORY_PROMOTION:
                                if(pclva != null) {
                                    pclva.selectedPosition = (Integer)view.getTag(R.id.TAG_FILTERS);
                                    pclva.notifyDataSetChanged();
                                    PromotionCategory promotionCategory = pclva.getItem(position);
                                    filterItemClickInterface.onFilterItemClick(filterType, promotionCategory);
                                }
                                break;

                            case PAYMENT:
                                if(plva != null) {
                                    plva.selectedPosition = (Integer)view.getTag(R.id.TAG_FILTERS);
                                    plva.notifyDataSetChanged();
                                    // Payment entries are plain strings, while the other lists
                                    // hand out data objects.
                                    String payment = plva.getItem(position);
                                    filterItemClickInterface.onFilterItemClick(filterType, payment);
                                }
                                break;
                            case PARTNER_TYPE:
                                if(ptlva != null) {
                                    ptlva.selectedPosition = (Integer)view.getTag(R.id.TAG_FILTERS);
                                    ptlva.notifyDataSetChanged();
                                    PartnerType partnerType = ptlva.getItem(position);
                                    filterItemClickInterface.onFilterItemClick(filterType, partnerType);
                                }
                                break;
                        }
                    }
                }
            });

        }

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(filterReceiver);
    }


    /**
     * Runs on each FiltersManager.ACTION_ALL_DOWNLOADED broadcast while the view exists and
     * refreshes the visible list.
     */
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAdapterInUiThread();
        }
    };

    /**
     * Posts the refresh with runOnUiThread because adapter data and notifyDataSetChanged must be
     * handled on the main thread.
     */
    private void updateAdapterInUiThread() {
        // without a filter type no adapter has been created
        if(filterType == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (filterType) {
                    case DISTRICT:
                        // getAll runs before notifyDataSetChanged so the adapter already holds the
                        // reloaded data when the ListView redraws.
                        dlva.getAll();
                        dlva.notifyDataSetChanged();
                        break;
                    case CATEGORY_EVENT:
                        eclva.getAll();
                        eclva.notifyDataSetChanged();
                        break;
                    case CATEGORY_PROMOTION:
                        pclva.getAll();
                        pclva.notifyDataSetChanged();
                        break;
                    case PARTNER_TYPE:
                        ptlva.getAll();
                        ptlva.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

}
