/*
 * Does the one-time process setup when the application starts. Parse is initialized with the
 * configured keys and the universal image loader gets its default configuration. The push channel
 * is subscribed when the setting allows it, and a full download starts if a connection is present.
 * The class also hands out a single analytics tracker that is created lazily.
 */
package pl.belberex;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParsePush;

import pl.belberex.Activities.SettingsActivity;
import pl.belberex.Other.Config;
import pl.belberex.Other.Utils;

/**
 * Sets up Parse, the image loader and push on start, and syncs everything when online.
 */
public class OWApplication extends Application {

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(this, Config.PARSE_APPLICATION_ID, Config.PARSE_CLIENT_KEY);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // The push setting defaults to true, so a device that never saved it still gets
        // subscribed.
        if (SettingsActivity.getBoolSetting(this, SettingsActivity.PUSHNOTIFICATION, true))
            ParsePush.subscribeInBackground(Config.PARSE_CHANNEL);

        if (Utils.isConnected(this))
            Utils.downloadAll(this);
    }

    /**
     * The app's one Google Analytics tracker.
     */
    public synchronized Tracker getTracker() {
        // The tracker is built on the first call, and the synchronized method keeps two threads
        // from each building one.
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(this).newTracker(Config.GA_TRACKING_ID);
        return tracker;
    }
}
