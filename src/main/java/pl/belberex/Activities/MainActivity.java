/*
 * Home screen: hosts the main fragment, sends a screen view, and runs a refresh that downloads all
 * data through Utils.downloadAll. During the refresh the refresh button spins and is disabled.
 * Manager counts running downloads and calls allFinished on a registered listener when they end,
 * which stops the spinner on the UI thread. If downloads are already running when the menu is
 * built, the spinner starts and is tied to the same kind of listener.
 */
package pl.belberex.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pl.belberex.Fragments.MainFragment;
import pl.belberex.Managers.Manager;
import pl.belberex.OWApplication;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class MainActivity extends ActionBarActivity {
	View viewRefresh;
	private Tracker gaTracker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new MainFragment()).commit();
		}
		gaTracker = ((OWApplication) getApplication()).getTracker();		
	}

	@Override
	protected void onStart() {
		super.onStart();
		gaTracker.setScreenName(getString(R.string.app_name));
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.LogE("getChildCount", "" + Manager.getChildCount());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Nie pozwol zresznechowac kiedy leci download
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (Manager.getChildCount() > 0) {
					Manager.addChildCountListener(new Manager.ChildCountListener() {

						@Override
						public void allFinished() {
							// The listener removes itself first. It then hands the button change
							// to the main thread, because allFinished may be called from another
							// thread.
							Manager.removeChildCountListener();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									completeRefresh();
								}
							});
						}

					});
					refresh();
				}
			}
		}, 100);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_refresh:
			// Without a connection no download starts and only the offline toast is shown.
			if (Utils.isConnected(getApplication())) {
				Utils.downloadAll(getApplication());
				refresh();
				Manager.addChildCountListener(new Manager.ChildCountListener() {

					@Override
					public void allFinished() {
						Manager.removeChildCountListener();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								completeRefresh();
							}
						});
					}

				});
			} else {
				Toast.makeText(getApplication(), R.string.offline, Toast.LENGTH_LONG).show();
			}
			break;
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

	private void refresh() {
		// The view is kept in viewRefresh so that completeRefresh restores the same button. If no
		// view is found, neither method does anything.
		viewRefresh = findViewById(R.id.action_refresh);
		if (viewRefresh != null) {
			viewRefresh.setEnabled(false);
			Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
			// The rotation repeats until completeRefresh clears it.
			rotation.setRepeatCount(Animation.INFINITE);
			viewRefresh.startAnimation(rotation);
		}
	}

	public void completeRefresh() {
		if (viewRefresh != null) {
			viewRefresh.setEnabled(true);
			viewRefresh.clearAnimation();
		}
	}
}
