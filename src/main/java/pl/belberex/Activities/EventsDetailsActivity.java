/*
 * Shows one event in a pager tied to two action-bar tabs, reading the event from the local
 * database by id. If the stored event lacks complete data, it fetches the full record through
 * EventsManager. A complete result is broadcast with ACTION_DOWNLOADED, and an error shows a
 * toast. Tab selection moves the pager, and swiping selects the matching tab, so the two stay in
 * step.
 */
package pl.belberex.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pl.belberex.Adapters.EventDetailsPagerAdapter;
import pl.belberex.Data.Event;
import pl.belberex.Db.EventsDb;
import pl.belberex.Interfaces.ManagerSingleResponseInterface;
import pl.belberex.Managers.EventsManager;
import pl.belberex.OWApplication;
import pl.belberex.Other.ResponseError;
import pl.belberex.R;

public class EventsDetailsActivity extends BaseActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private Tracker gaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_details);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(getString(R.string.event_tab_details)).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(getString(R.string.event_tab_location)).setTabListener(this));
		hideRefresh(true);

		// Callers must start this screen with an int extra named event that holds the event id.
		int eventId = getIntent().getExtras().getInt("event");
		EventsDb eventsDb = new EventsDb(this);
		Event event = eventsDb.get(eventId);
		Bundle argument = new Bundle();
		// The event goes to the pager as a Serializable argument. When the id is not found it is
		// null, and no fetch is made.
		argument.putSerializable("event", event);

		viewPager = (ViewPager) findViewById(R.id.pager);
		EventDetailsPagerAdapter pagerAdapter = new EventDetailsPagerAdapter(getSupportFragmentManager(), argument);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		if (event != null){
			if (!event.hasCompleteData()){
				final EventsManager eventsManager = new EventsManager(getApplication(), event.id);
				
				final ManagerSingleResponseInterface response = new ManagerSingleResponseInterface(){
					@Override
					public void onResponse(Object object, ResponseError responseError) {
						// Only a result with complete data is broadcast. An incomplete result is
						// dropped.
						if (object != null){
							Event eventFull = (Event) object;
							if (eventFull.hasCompleteData()){
								Intent intent = new Intent();
								intent.setAction(EventsManager.ACTION_DOWNLOADED);
								intent.putExtra("event", eventFull);
								sendBroadcast(intent);
							}
						}
						else if (responseError != null)
							switch (responseError.type) {
							case RESPONSE_403:
							case RESPONSE_404:
								Toast.makeText(getApplication(), R.string.error_data_download, Toast.LENGTH_LONG).show();
								break;
							case RESPONSE_ERROR:
								Toast.makeText(getApplication(), R.string.offline, Toast.LENGTH_LONG).show();
								break;
							}
					}
				};
				// The pages register their receivers when the pager first lays them out, so the fetch is
				// posted to the pager and its answer always finds them.
				viewPager.post(new Runnable() {
					@Override
					public void run() {
						eventsManager.get(response);
					}
				});
			}
		}
		
		gaTracker = ((OWApplication) getApplication()).getTracker();	
	}

	@Override
	protected void onStart() {
		super.onStart();
		gaTracker.setScreenName(String.format("%s - %s", getString(R.string.menu_events), getString(R.string.details)));
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Every exit plays the slide animation, including back and the up arrow.
	 */
	public void finish(){
		super.finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);  
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// The first tab is selected while it is being added, before viewPager is assigned, so the
		// null check is needed.
		if (viewPager!= null)
			viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab in step when the user swipes between pages.
		getSupportActionBar().setSelectedNavigationItem(position);
	}

	
	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
