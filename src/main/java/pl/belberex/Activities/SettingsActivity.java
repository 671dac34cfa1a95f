/*
 * Hosts the app's preference screen and reports a screen view to the analytics tracker each time
 * the activity starts. The nested fragment inflates the settings resource and, only between
 * onResume and onPause, listens both to the push checkbox's pending change and to the saved
 * preference change. The pending-change listener rejects the change while offline and otherwise
 * subscribes or unsubscribes the Parse channel. The saved-change listener flips the box back when
 * offline or re-applies the subscription from the stored value. getBoolSetting lets other code
 * read the same default preferences.
 */
package pl.belberex.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParsePush;

import pl.belberex.OWApplication;
import pl.belberex.Other.Config;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class SettingsActivity extends ActionBarActivity {
	/**
	 * Preference key of the push checkbox; onResume casts findPreference(PUSHNOTIFICATION) to
	 * CheckBoxPreference, so the settings resource must hold a checkbox under this key.
	 */
	public static final String PUSHNOTIFICATION = "settings_pushnotification";
	private Tracker gaTracker;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content puts the fragment in place of any content view, so the
        // activity needs no layout of its own.
        getFragmentManager().beginTransaction()
        	.replace(android.R.id.content, new SettingsFragment())
        	.commit();
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The tracker is fetched once here and reused in onStart, so onStart relies on onCreate
        // having run first.
        gaTracker = ((OWApplication) getApplication()).getTracker();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		gaTracker.setScreenName(getString(R.string.menu_settings));
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up arrow behaves like Back, closing this screen instead of starting a new
				// parent activity.
				onBackPressed();
				result = true;
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	
	public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
		@Override
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.settings);   		
		}
		
		
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			
			// Offline: warn and flip the checkbox back. Online: subscribe to or unsubscribe from
			// the "BelbeRex" channel according to the stored value, with a missing value read as
			// true.
			if (key.equals(PUSHNOTIFICATION)) {
				if (!Utils.isConnected(getActivity())) { 
					Toast.makeText(getActivity(), R.string.offline, Toast.LENGTH_LONG).show();
					
					Preference pref = findPreference(key);
					
					if (pref instanceof CheckBoxPreference) {
						CheckBoxPreference checkBoxPreference = (CheckBoxPreference) pref;
						// Detaches the listener installed in onResume; it stays detached until the
						// next onResume installs a new one.
						checkBoxPreference.setOnPreferenceChangeListener(null);
						checkBoxPreference.setChecked(!checkBoxPreference.isChecked());
					}
				}
				else {
					boolean push = sharedPreferences.getBoolean(key, true);
					
					if (push) {
						 try {
							 ParsePush.subscribeInBackground(Config.PARSE_CHANNEL);
						 } catch (Exception e) { }
					 }
					 else {
						 ParsePush.unsubscribeInBackground(Config.PARSE_CHANNEL);
					 }
				}
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Registered here and unregistered in onPause, so preference changes are only handled
			// while the fragment is visible.
			getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			
			CheckBoxPreference prefPush = (CheckBoxPreference) findPreference(PUSHNOTIFICATION);
			prefPush.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Returning false rejects the change, so the checkbox keeps its old state when
					// offline or when the subscription call throws.
					boolean result = false;
					
					if (!Utils.isConnected(getActivity())) {
						Toast.makeText(getActivity(), R.string.offline_settings, Toast.LENGTH_LONG).show();
						Utils.LogE("onPreferenceChange", "brak internetu");
					}
					else {
						// The change listener runs before the new value is saved, so this reads
						// the old state: a stored true means the user is unchecking, and the
						// channel is unsubscribed.
						boolean push = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PUSHNOTIFICATION, true);
						
						if (push) {
							try {							
								ParsePush.unsubscribeInBackground(Config.PARSE_CHANNEL);
								
								Utils.LogE("onPreferenceChange", "unsubscribeInBackground");
								
								result = true;
							} catch (Exception e) {
								result = false;
								
								Toast.makeText(getActivity(), R.string.push_error, Toast.LENGTH_LONG).show();
								Utils.LogE("onPreferenceChange", "unsubscribeInBackground ERROR");
							}
						}
						else
						{
							try {
								ParsePush.subscribeInBackground(Config.PARSE_CHANNEL);
								
								Utils.LogE("onPreferenceChange", "subscribeInBackground");
								
								result = true;
							 } catch (Exception e) {
								 result = false;
								 
								 Toast.makeText(getActivity(), R.string.push_error, Toast.LENGTH_LONG).show();
								 Utils.LogE("onPreferenceChange", "subscribeInBackground ERROR");
							 }
						}
					}
					
					return result;
				}			
			});
		}
		
	
		@Override
		public void onPause() {
			getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}		
	}
	
	
	public static boolean getBoolSetting(Context ctx, String key, boolean defValue) {
		SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(ctx);
		 		 
		return sharedPref.getBoolean(key, defValue);
	}
}
