/*
 * Callback fired with the chosen filter type and its selected object.
 */
package pl.belberex.Interfaces;

import pl.belberex.Fragments.FilterFragment;

public interface FilterItemClickInterface {
	public void onFilterItemClick(FilterFragment.FilterType filterType, Object filterObject);
}
