/*
 * Feeds a two-page pager for one event: the details fragment at index 0 and the location fragment
 * at every other index. Both pages receive the same argument Bundle passed to the constructor.
 */
package pl.belberex.Adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import pl.belberex.Fragments.EventDetailsFragment;
import pl.belberex.Fragments.EventLocationFragment;

public class EventDetailsPagerAdapter extends FragmentStatePagerAdapter {
	private Bundle bundle;
	
	public EventDetailsPagerAdapter(FragmentManager fm, Bundle bundle) {
		super(fm);
		
		this.bundle = bundle;
	}
	
	@Override
	public Fragment getItem(int i) {
		Fragment fragment = null;
		
		// Any index other than 0 gives the location page; getCount keeps the pager to indexes 0
		// and 1.
		if (i == 0) {
			EventDetailsFragment eventDetailsFragment = new EventDetailsFragment();
			// Both fragments share one Bundle instance as their arguments.
			eventDetailsFragment.setArguments(bundle);
			fragment = eventDetailsFragment;
		}
		else {
			EventLocationFragment eventLocationFragment = new EventLocationFragment();
			eventLocationFragment.setArguments(bundle);
			fragment = eventLocationFragment;
		}
			
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
