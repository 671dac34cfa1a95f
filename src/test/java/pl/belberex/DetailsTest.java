/*
 * Opens the partner, promotion and event detail screens under Robolectric with an id extra. It
 * checks that each screen fetches its record, fills its text views, hides its progress bar, links
 * out through a view intent, places a map marker, and keeps the action-bar tabs and the pager in
 * step. A last test replaces the Volley queue held in MMVolley's static field to force an unknown
 * id, an altered apikey parameter and a closed local port, then checks the toast each failure
 * shows. Waiting goes through TestUtil.waitFor, which polls a condition, and the replaced queue is
 * cleared after every test.
 */
package pl.belberex;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import pl.belberex.Activities.EventsDetailsActivity;
import pl.belberex.Activities.PartnersDetailsActivity;
import pl.belberex.Activities.PromotionsDetailsActivity;
import pl.belberex.Data.Partner;
import pl.belberex.Db.PartnersDb;
import pl.belberex.Other.MMVolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropTestQueue() throws Exception {
        // Runs after each test, so a rewriting queue installed by one test is not left in the
        // static field for later tests.
        setRequestQueue(null);
    }

    @Test
    public void partnerDetailsAreFetchedAndShownOnEveryPage() throws Exception {
        TestUtil.waitForSync();
        final PartnersDetailsActivity activity = open(PartnersDetailsActivity.class, "partner", 1);
        // The description is fetched over the network, as the offline case below shows, so the
        // test polls for it instead of asserting right after setup.
        TestUtil.waitFor("description", () -> text(activity, R.id.txtPartnerDescription).equals("Kawiarnia w sercu miasta."));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarPartnerDescription).getVisibility());
        assertEquals("Kawiarnia Pod Arkadami", text(activity, R.id.txtPartnerDescriptionTitle));

        assertEquals("Restauracja", text(activity, R.id.txtPartnerDetailsType));
        assertEquals("Kawiarnia Pod Arkadami", text(activity, R.id.txtPartnerDetailsTitle));
        assertEquals("Śródmieście", text(activity, R.id.txtPartnerDetailsDistrict));
        assertEquals("ul. Marszałkowska 10, Warszawa", text(activity, R.id.txtPartnerDetailsAddress));
        assertEquals("-10% na kawę", text(activity, R.id.txtPartnerDetailsSpecialOffer));
        assertLink(activity, R.id.imgPartnerUrl, "http://citydeals.example/partnerzy/szczegoly/kawiarnia-pod-arkadami");

        final ImageView logo = (ImageView) activity.findViewById(R.id.imgPartnerDetails);
        // The logo arrives asynchronously, so the test first waits for a bitmap drawable and only
        // then samples pixel (1, 1) as a full ARGB int.
        TestUtil.waitFor("logo", () -> logo.getDrawable() instanceof BitmapDrawable);
        assertEquals(0xFFEF6C00, ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(1, 1));
        // The height is saved before the click so the test can show that the click changes the
        // layout height.
        int height = logo.getHeight();
        logo.performClick();
        // Idling the main looper for a second lets posted and delayed UI work run before the new
        // size is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the click the layout height equals the view's width, which makes the logo box
        // square.
        assertEquals(logo.getWidth(), logo.getLayoutParams().height);
        assertNotEquals(height, logo.getLayoutParams().height);

        // The full address joins street, district and city with commas. The promotion case below
        // has no street and starts at the district.
        assertEquals("ul. Marszałkowska 10, Śródmieście, Warszawa", text(activity, R.id.txtEventLocationFullAddress));
        assertMarker(activity, "Kawiarnia Pod Arkadami", 52.2297, 21.0122);
        // Partners are checked up to tab index 2 and the other screens up to 1, so the partner
        // screen has at least one more tab.
        assertTabsFollowPager(activity, 2);
    }

    @Test
    public void promotionDetailsAreFetchedAndShown() throws Exception {
        TestUtil.waitForSync();
        final PromotionsDetailsActivity activity = open(PromotionsDetailsActivity.class, "promotion", 1);
        TestUtil.waitFor("description", () -> text(activity, R.id.txtPromotionDetailsDesc).equals("Codziennie od 12 do 15."));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarPromotionDetails).getVisibility());
        assertEquals("Gastronomia", text(activity, R.id.txtPromotionDetailsCategories));
        assertEquals("Lunch za pół ceny", text(activity, R.id.txtPromotionDetailsTitle));
        assertEquals("2026-01-01 10:00 - 2031-12-31 22:00", text(activity, R.id.txtPromotionDetailsDate));
        assertEquals("Śródmieście", text(activity, R.id.txtPromotionDetailsDistrict));
        assertLink(activity, R.id.imgPromotionUrl, "http://citydeals.example/okazje/szczegoly/lunch-za-pol-ceny");

        assertEquals("Śródmieście, Warszawa", text(activity, R.id.txtEventLocationFullAddress));
        assertMarker(activity, "Lunch za pół ceny", 52.2297, 21.0122);
        assertTabsFollowPager(activity, 1);
    }

    @Test
    public void eventDetailsAreFetchedAndShown() throws Exception {
        TestUtil.waitForSync();
        final EventsDetailsActivity activity = open(EventsDetailsActivity.class, "event", 2);
        TestUtil.waitFor("description", () -> text(activity, R.id.txtEventDetailsDesc).equals("Zdjęcia dawnej Warszawy."));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarEventDetails).getVisibility());
        // Several categories are shown joined by a comma and a space.
        assertEquals("Koncert, Wystawa", text(activity, R.id.txtEventDetailsCategories));
        assertEquals("Wystawa fotografii", text(activity, R.id.txtEventDetailsTitle));
        assertEquals("2030-07-15 10:00", text(activity, R.id.txtEventDetailsDate));
        assertEquals("Mokotów", text(activity, R.id.txtEventDetailsDistrict));
        assertEquals("Galeria Mokotów", text(activity, R.id.txtEventDetailsLocation));
        assertEquals("ul. Wołoska 12", text(activity, R.id.txtEventDetailsAddress));
        assertLink(activity, R.id.imgEventUrl, "http://citydeals.example/wydarzenia/15.07.2030/wystawa-fotografii");

        assertEquals("ul. Wołoska 12, Mokotów, Warszawa", text(activity, R.id.txtEventLocationFullAddress));
        assertMarker(activity, "Wystawa fotografii", 52.18, 21.003);
        assertTabsFollowPager(activity, 1);
    }

    @Test
    public void failedFetchShowsItsToast() throws Exception {
        TestUtil.waitForSync();
        // Partner 2 is copied under id 99 and stored locally, so the screen opens on a known row
        // whose fetch must end in the data download error.
        Partner unknown = new PartnersDb(app).get(2);
        unknown.id = 99;
        new PartnersDb(app).addOrReplace(unknown);

        // A null rewrite sends requests unchanged, so the error here comes from id 99 alone.
        assertToast(null, 99, R.string.error_data_download);
        // Replacing the apikey value makes the fetch of an existing id fail with the same data
        // download message.
        assertToast(new String[]{"apikey=YOUR_API_KEY", "apikey=wrong"}, 1, R.string.error_data_download);
        assertToast(new String[]{"//127.0.0.1:", "//127.0.0.1:" + TestUtil.closedPort() + "/"}, 1, R.string.offline);
    }

    // ---------------------------------------------------------------- helpers

    private <T extends ActionBarActivity> T open(Class<T> activity, String extra, int id) {
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns. The record id travels under the given extra key.
        return Robolectric.buildActivity(activity, new Intent(app, activity).putExtra(extra, id)).setup().get();
    }

    private static String text(ActionBarActivity activity, int id) {
        // Text is trimmed so that whitespace around bound values does not break the exact
        // comparisons.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /**
     * The icon must be visible, and a click must start an ACTION_VIEW intent whose data is the
     * given URL. The intent is read from Robolectric's record of started activities, so nothing is
     * actually launched.
     */
    private static void assertLink(ActionBarActivity activity, int icon, String url) {
        View link = activity.findViewById(icon);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(url), browser.getData());
    }

    /**
     * The map fragment sits in a page's child fragment manager, so every page is searched, and the
     * last match found is the one kept.
     */
    private static void assertMarker(ActionBarActivity activity, String title, double lat, double lng) {
        GoogleMap map = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            Fragment mapFragment = page.getChildFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null)
                map = ((SupportMapFragment) mapFragment).getMap();
        }
        // Only the last marker added is checked, and the camera must sit at the same latitude at
        // zoom 13.
        List<MarkerOptions> markers = map.getMarkers();
        MarkerOptions marker = markers.get(markers.size() - 1);
        assertEquals(title, marker.getTitle());
        assertEquals(lat, marker.getPosition().latitude, 1e-9);
        assertEquals(lng, marker.getPosition().longitude, 1e-9);
        assertEquals(lat, map.getCameraTarget().latitude, 1e-9);
        assertEquals(13f, map.getCameraZoom(), 0f);
    }

    /**
     * Checks both directions: selecting a tab moves the pager, and moving the pager selects the
     * tab.
     */
    private static void assertTabsFollowPager(ActionBarActivity activity, int last) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        activity.getSupportActionBar().getTabAt(last).select();
        assertEquals(last, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
    }

    /** Opens partner id with requests rewritten as given (null: as they are) and waits for the toast. */
    private void assertToast(final String[] rewrite, int id, int message) throws Exception {
        // NoCache makes every request in this run go through the rewriter to the network, never to
        // a cached answer.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                // String.replace changes every occurrence of rewrite[0], not just the first.
                return rewrite == null ? url : url.replace(rewrite[0], rewrite[1]);
            }
        })));
        // The queue is installed before the activity opens, so the screen's requests go through
        // it.
        setRequestQueue(queue);
        queue.start();
        // Toasts are reset so that a toast from an earlier call cannot satisfy the wait below.
        ShadowToast.reset();
        open(PartnersDetailsActivity.class, "partner", id);
        final String expected = app.getString(message);
        TestUtil.waitFor("toast", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // The queue's threads are stopped once the toast is seen. The static field itself is
        // cleared in @After.
        queue.stop();
    }

    private static void setRequestQueue(RequestQueue queue) throws Exception {
        // Field.set with a null target works only for a static field, so this depends on
        // mRequestQueue staying static under this name.
        Field field = MMVolley.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        field.set(null, queue);
    }
}
