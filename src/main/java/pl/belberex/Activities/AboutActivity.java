/*
 * Shows the about screen with an up arrow in the action bar and sends a screen view to the
 * analytics tracker each time the screen starts. An image on the screen opens an external link.
 * The tracker is taken from the application object in onCreate, so it already exists when onStart
 * runs.
 */
package pl.belberex.Activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pl.belberex.OWApplication;
import pl.belberex.Other.Config;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class AboutActivity extends ActionBarActivity {
	private Tracker gaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		gaTracker = ((OWApplication) getApplication()).getTracker();
	}

	@Override
	protected void onStart() {
		super.onStart();
		gaTracker.setScreenName(getString(R.string.menu_authors));
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The click listener is set on every resume, but each call replaces the previous listener,
		// so repeated resumes leave only one.
		ImageView imgMM = (ImageView) findViewById(R.id.imgMM);
		imgMM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.openUrl(getApplicationContext(), Config.URL_MM);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow does the same as the back key and leaves this screen.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
