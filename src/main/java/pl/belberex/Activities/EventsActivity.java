/*
 * Lists events under an action bar with three filter tabs: district, category and payment.
 * Selecting a tab adds or shows that tab's filter list over the events list, in the same
 * container. Choosing an entry hides the list, clears the tab selection, relabels the tab and
 * passes all three current choices to the events fragment. The selected fields hold the filter
 * state these callbacks share. Back hides an open filter list and finishes the screen only when
 * none of the three lists is visible.
 */
package pl.belberex.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pl.belberex.Data.District;
import pl.belberex.Data.EventCategory;
import pl.belberex.Fragments.EventsFragment;
import pl.belberex.Fragments.FilterFragment;
import pl.belberex.Interfaces.FilterItemClickInterface;
import pl.belberex.OWApplication;
import pl.belberex.R;

public class EventsActivity extends BaseActivity implements ActionBar.TabListener, FilterItemClickInterface {
	/**
	 * Tag under which the events list is added, so it can be found again after recreation.
	 */
	public static final String TAG = "event";
	/**
	 * The current filter choices. A null district or category means no filter is chosen for it.
	 * selectedPayment instead starts as the payment tab's label.
	 */
	public District selectedDistrict;
	public EventCategory selectedEventCategory;
	public String selectedPayment;
	private EventsFragment eventsFragment;
	private FilterFragment districtFilterFragment;
	private FilterFragment categoryFilterFragment;
	private FilterFragment paymentFilterFragment;
	private FragmentManager fm;
	/**
	 * The action bar selects the first tab as soon as it is added. The filter fragments do not
	 * exist yet at that point, so this flag makes the first onTabSelected call do nothing.
	 */
	private boolean tabOnCreate;
	private Tracker gaTracker;

	/**
	 * Tab positions, in the same order the three tabs are added in onCreate.
	 */
	private final int DISTRICT = 0;
	private final int CATEGORY = 1;
	private final int PAYMENT = 2;
	
	public EventsActivity() {
		tabOnCreate = false;
		selectedDistrict = null;
		selectedEventCategory = null;
		selectedPayment = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events);
		// On recreation the fragment manager restores the list, so it is not added again but found
		// by its tag.
		if (savedInstanceState == null) {
			eventsFragment = new EventsFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, eventsFragment, TAG).commit();
		} else
			eventsFragment = (EventsFragment) getSupportFragmentManager().findFragmentByTag(TAG);
		gaTracker = ((OWApplication) getApplication()).getTracker();

		fm = getSupportFragmentManager();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		actionBar.addTab(actionBar.newTab().setText(getString(R.string.events_tab_district)).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(getString(R.string.events_tab_category)).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(getString(R.string.events_tab_payment)).setTabListener(this));
		
		// Clears the automatic selection, so no tab looks active until the user taps one.
		actionBar.selectTab(null);

		// Each filter list reports the user's choice back through this activity's
		// onFilterItemClick.
		districtFilterFragment = new FilterFragment(FilterFragment.FilterType.DISTRICT, this);

		categoryFilterFragment = new FilterFragment(FilterFragment.FilterType.CATEGORY_EVENT, this);

		paymentFilterFragment = new FilterFragment(FilterFragment.FilterType.PAYMENT, this);
		// Unless the user clears it, the first filter call passes this label string as the payment
		// choice rather than null.
		selectedPayment = getString(R.string.events_tab_payment);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		gaTracker.setScreenName(getString(R.string.menu_events));
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return to the screen, a hidden events list is shown again.
		if (eventsFragment != null){
			if (eventsFragment.isHidden())
				fm.beginTransaction().show(eventsFragment).commit();
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		if (tabOnCreate == false) {
			tabOnCreate = true;
			return;
		}

		int tabNumber = tab.getPosition();
		switch (tabNumber) {
		case DISTRICT:
			// The first selection adds the list on top and puts it on the back stack. Later
			// selections reuse the instance already added and just show it.
			if (!districtFilterFragment.isAdded())
				fm.beginTransaction().add(R.id.container, districtFilterFragment).addToBackStack(null).commit();
			else
				fm.beginTransaction().show(districtFilterFragment).commit();
			break;
		case CATEGORY:
			if (!categoryFilterFragment.isAdded())
				fm.beginTransaction().add(R.id.container, categoryFilterFragment).addToBackStack(null).commit();
			else
				fm.beginTransaction().show(categoryFilterFragment).commit();
			break;
		case PAYMENT:
			if (!paymentFilterFragment.isAdded())
				fm.beginTransaction().add(R.id.container, paymentFilterFragment).addToBackStack(null).commit();
			else
				fm.beginTransaction().show(paymentFilterFragment).commit();
			break;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Moving to another tab hides the previous tab's list, so only one filter list is visible
		// at a time.
		int tabNumber = tab.getPosition();
		switch (tabNumber) {
		case DISTRICT:
			if (districtFilterFragment != null)
				fm.beginTransaction().hide(districtFilterFragment).commit();
			break;
		case CATEGORY:
			if (categoryFilterFragment != null)
				fm.beginTransaction().hide(categoryFilterFragment).commit();
			break;
		case PAYMENT:
			if (paymentFilterFragment != null)
				fm.beginTransaction().hide(paymentFilterFragment).commit();
			break;
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Tapping the active tab again toggles its list between shown and hidden.
		int tabNumber = tab.getPosition();
		switch (tabNumber) {
		case DISTRICT:
			if (districtFilterFragment != null)
				if (districtFilterFragment.isHidden())
					fm.beginTransaction().show(districtFilterFragment).commit();
				else
					fm.beginTransaction().hide(districtFilterFragment).commit();
			break;
		case CATEGORY:
			if (categoryFilterFragment != null)
				if (categoryFilterFragment.isHidden())
					fm.beginTransaction().show(categoryFilterFragment).commit();
				else
					fm.beginTransaction().hide(categoryFilterFragment).commit();
			break;
		case PAYMENT:
			if (paymentFilterFragment != null)
				if (paymentFilterFragment.isHidden())
					fm.beginTransaction().show(paymentFilterFragment).commit();
				else
					fm.beginTransaction().hide(paymentFilterFragment).commit();
			break;
		}
		// odznaczanie taba
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getSupportActionBar().selectTab(null);
			}
		}, 10);
	}

	@Override
	public void onFilterItemClick(FilterFragment.FilterType filterType, Object itemObject) {
		ActionBar actionBar = getSupportActionBar();

		switch (filterType) {
		case DISTRICT:
			fm.beginTransaction().hide(districtFilterFragment).commit();
			getSupportActionBar().selectTab(null);

			selectedDistrict = (District) itemObject;
			if (selectedDistrict != null)
				actionBar.getTabAt(DISTRICT).setText(selectedDistrict.nazwa);
			else
				actionBar.getTabAt(DISTRICT).setText(getString(R.string.events_tab_district));
			break;
		case CATEGORY_EVENT:
			fm.beginTransaction().hide(categoryFilterFragment).commit();
			getSupportActionBar().selectTab(null);

			selectedEventCategory = (EventCategory) itemObject;
			if (selectedEventCategory != null)
				actionBar.getTabAt(CATEGORY).setText(selectedEventCategory.nazwa);
			else
				actionBar.getTabAt(CATEGORY).setText(getString(R.string.events_tab_category));
			break;
		case PAYMENT:
			fm.beginTransaction().hide(paymentFilterFragment).commit();
			getSupportActionBar().selectTab(null);

			selectedPayment = (String) itemObject;
			if (selectedPayment != null)
				actionBar.getTabAt(PAYMENT).setText(selectedPayment);
			else
				actionBar.getTabAt(PAYMENT).setText(getString(R.string.events_tab_payment));
			break;
		}
		// All three choices are passed every time, so changing one filter keeps the other two.
		eventsFragment.filter(selectedDistrict, selectedEventCategory, selectedPayment);
	}

	@Override
	public void onBackPressed() {
		// If reading the selected tab throws, as when no tab is selected, the exception is
		// swallowed. The value stays -1, which matches no case, so nothing is hidden.
		int tabNumber = -1;
		try {
			tabNumber = getSupportActionBar().getSelectedTab().getPosition();
		} catch (Exception e) {

		}
		switch (tabNumber) {
		case DISTRICT:
			if (districtFilterFragment != null)
				fm.beginTransaction().hide(districtFilterFragment).commit();
			break;
		case CATEGORY:
			if (categoryFilterFragment != null)
				fm.beginTransaction().hide(categoryFilterFragment).commit();
			break;
		case PAYMENT:
			if (paymentFilterFragment != null)
				fm.beginTransaction().hide(paymentFilterFragment).commit();
			break;
		}
		// odznaczanie taba
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getSupportActionBar().selectTab(null);
			}
		}, 10);
		// Commit is asynchronous, so a list hidden by this same press can still report visible
		// here. In that case the press only closes the list, and the next press finishes the
		// screen.
		if (districtFilterFragment != null && categoryFilterFragment != null && paymentFilterFragment != null)
			if (!districtFilterFragment.isVisible() && !categoryFilterFragment.isVisible() && !paymentFilterFragment.isVisible()) {
				finish();
			}
	}
}
