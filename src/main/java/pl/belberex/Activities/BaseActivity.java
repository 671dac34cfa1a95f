/*
 * Shared base for screens with the common options menu: it inflates the menu, can hide the refresh
 * entry, and opens the settings or authors screen from their entries. A subclass must call
 * hideRefresh before the menu is first built, or the flag has no effect.
 */
package pl.belberex.Activities;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import pl.belberex.R;

public class BaseActivity extends ActionBarActivity {
	private boolean hideRefresh;
	
	public void hideRefresh(boolean hide){
		hideRefresh = hide;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_all, menu);
		// Only the first item is checked, so hiding works only while the refresh action stays at
		// position 0 in the menu resource.
		if (hideRefresh) {
			MenuItem menuItem = menu.getItem(0);
			if (menuItem.getItemId() == R.id.action_refresh){
				menuItem.setVisible(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_settings:
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
			break;
		case R.id.action_authors:
			Intent authorsIntent = new Intent(this, AboutActivity.class);
			startActivity(authorsIntent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
