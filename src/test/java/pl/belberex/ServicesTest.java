/*
 * Drives the app's screens under Robolectric and checks what they pass to outside services: the
 * Parse push channel behind the settings checkbox, the browser intent from the about screen, the
 * screen name given to the analytics tracker and the hiding of the ad view. Each test first waits
 * until Manager.getChildCount() is zero, so no manager started by the application is still
 * delivering on the main looper while the test runs. The settings tests open their own
 * SettingsActivity through openSettings and read the subscription state through channels().
 */
package pl.belberex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.parse.ParseInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pl.belberex.Activities.AboutActivity;
import pl.belberex.Activities.EventsActivity;
import pl.belberex.Activities.MainActivity;
import pl.belberex.Activities.PartnersActivity;
import pl.belberex.Activities.SettingsActivity;
import pl.belberex.Other.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushCheckboxSubscribesOnline() throws Exception {
        TestUtil.waitForSync();
        PartnersActivity partners = Robolectric.setupActivity(PartnersActivity.class);
        // Robolectric only records the intent the menu click starts and does not launch it, so the
        // test opens SettingsActivity itself through openSettings.
        shadowOf(partners).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(partners).getNextStartedActivity().getComponent().getClassName());

        PreferenceFragment settings = openSettings();
        CheckBoxPreference push = (CheckBoxPreference) settings.findPreference(SettingsActivity.PUSHNOTIFICATION);
        // The test relies on push being on at start: the box is checked and the installation
        // already holds Config.PARSE_CHANNEL.
        assertTrue(push.isChecked());
        assertTrue(channels().contains(Config.PARSE_CHANNEL));

        // Each click toggles the box, and the channel must follow it; the second click puts the
        // subscription back as the test found it.
        push.performClick(settings.getPreferenceScreen());
        assertFalse(push.isChecked());
        assertFalse(channels().contains(Config.PARSE_CHANNEL));

        push.performClick(settings.getPreferenceScreen());
        assertTrue(push.isChecked());
        assertTrue(channels().contains(Config.PARSE_CHANNEL));
    }

    @Test
    public void pushCheckboxRefusesChangesOffline() throws Exception {
        TestUtil.waitForSync();
        PreferenceFragment settings = openSettings();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        CheckBoxPreference push = (CheckBoxPreference) settings.findPreference(SettingsActivity.PUSHNOTIFICATION);

        // While offline, the click must be refused: a toast with offline_settings appears and both
        // the box and the channel stay unchanged.
        push.performClick(settings.getPreferenceScreen());
        assertEquals(app.getString(R.string.offline_settings), ShadowToast.getTextOfLatestToast());
        assertTrue(push.isChecked());
        assertTrue(channels().contains(Config.PARSE_CHANNEL));
    }

    @Test
    public void aboutLogoOpensTheStudioPage() throws Exception {
        TestUtil.waitForSync();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_authors);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The logo must start an ACTION_VIEW intent for Config.URL_MM; Robolectric only records
        // it.
        about.findViewById(R.id.imgMM).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(Config.URL_MM), browser.getData());
    }

    @Test
    public void screenNameGoesToTheTracker() throws Exception {
        TestUtil.waitForSync();
        Robolectric.setupActivity(EventsActivity.class);
        // Starting EventsActivity must have put the events menu title into the tracker's "&cd"
        // field.
        assertEquals(app.getString(R.string.menu_events), ((OWApplication) app).getTracker().get("&cd"));
    }

    @Test
    public void adViewHidesWhenNoAdLoads() throws Exception {
        TestUtil.waitForSync();
        PartnersActivity activity = Robolectric.setupActivity(PartnersActivity.class);
        final View ad = activity.findViewById(R.id.adView);
        // The ad view starts visible; waitFor then idles the main looper for up to 30 seconds
        // until the app hides it after no ad loads.
        assertEquals(View.VISIBLE, ad.getVisibility());
        TestUtil.waitFor("ad failure", () -> ad.getVisibility() == View.GONE);
    }

    /**
     * setupActivity takes the activity through create, start and resume; the cast needs the
     * activity to have placed a PreferenceFragment at android.R.id.content.
     */
    private PreferenceFragment openSettings() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Read afresh on each call, so it shows the installation's state after each click.
     */
    private static List<Object> channels() {
        List<Object> channels = ParseInstallation.getCurrentInstallation().getList("channels");
        return channels;
    }
}
