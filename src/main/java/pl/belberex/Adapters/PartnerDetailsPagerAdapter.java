/*
 * Feeds a three-page pager for one partner: details at index 0, description at index 1 and
 * location at any higher index. Every page receives the same argument Bundle given to the
 * constructor.
 */
package pl.belberex.Adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import pl.belberex.Fragments.PartnerDescriptionFragment;
import pl.belberex.Fragments.PartnerDetailsFragment;
import pl.belberex.Fragments.PartnerLocationFragment;

public class PartnerDetailsPagerAdapter extends FragmentStatePagerAdapter {
	private Bundle bundle;
	
	public PartnerDetailsPagerAdapter(FragmentManager fm, Bundle bundle) {
		super(fm);
		
		this.bundle = bundle;
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = null;
		
		// Index 0 is details and 1 is description; any other index, which with getCount of 3 is
		// only 2, falls through to location.
		if (i == 0) {
			PartnerDetailsFragment partnerDetailsFragment = new PartnerDetailsFragment();
			// One Bundle instance is shared as arguments by all three fragments.
			partnerDetailsFragment.setArguments(bundle);
			fragment = partnerDetailsFragment;
		}
		else if (i == 1) {
			PartnerDescriptionFragment partnerDescriptionFragment = new PartnerDescriptionFragment();
			partnerDescriptionFragment.setArguments(bundle);
			fragment = partnerDescriptionFragment;
		}
		else {
			PartnerLocationFragment partnerLocationFragment = new PartnerLocationFragment();
			partnerLocationFragment.setArguments(bundle);
			fragment = partnerLocationFragment;
		}
			
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}
}
