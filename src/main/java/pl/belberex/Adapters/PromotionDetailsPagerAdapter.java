/*
 * Supplies a two-page pager where page 0 is a PromotionDetailsFragment and every other index is a
 * PromotionLocationFragment. Each new fragment gets the same argument bundle passed to the
 * constructor, so both pages start from identical arguments.
 */
package pl.belberex.Adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import pl.belberex.Fragments.PromotionDetailsFragment;
import pl.belberex.Fragments.PromotionLocationFragment;

public class PromotionDetailsPagerAdapter extends FragmentStatePagerAdapter {

	private Bundle bundle;

	public PromotionDetailsPagerAdapter(FragmentManager fm, Bundle bundle) {
		super(fm);
		this.bundle = bundle;
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = (i == 0) ? new PromotionDetailsFragment() : new PromotionLocationFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
