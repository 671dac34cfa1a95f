/*
 * Drives the partner, promotion and event list screens under Robolectric. It covers rows shown
 * after a sync, row contents and images, pull-to-refresh, filter tabs that open a FilterFragment
 * list, back handling, recreation, and leaving a screen while its refresh is pending. Rows are
 * counted through the ListView adapter, and TestUtil.waitFor polls until the expected count
 * appears because loading is asynchronous. Some tests delete a row locally first so a refresh can
 * be seen bringing it back.
 */
package pl.belberex;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import pl.belberex.Activities.EventsActivity;
import pl.belberex.Activities.PartnersActivity;
import pl.belberex.Activities.PromotionsActivity;
import pl.belberex.Db.EventsDb;
import pl.belberex.Db.PartnersDb;
import pl.belberex.Db.PromotionsDb;
import pl.belberex.Data.Event;
import pl.belberex.Data.Partner;
import pl.belberex.Data.Promotion;
import pl.belberex.Fragments.FilterFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void partnersListShowsRowsAndPullRefreshSyncs() throws Exception {
        TestUtil.waitForSync();
        // Removing partner 3 leaves two rows, so the refresh below can be seen restoring the
        // third.
        new PartnersDb(app).remove(3);
        PartnersActivity activity = Robolectric.setupActivity(PartnersActivity.class);
        ListView list = waitForRows(activity, R.id.lvPartners, 2);

        // The row is found by name, not position, because this test does not check list order.
        View row = list.getAdapter().getView(rowOf(list, "Kawiarnia Pod Arkadami"), null, list);
        assertEquals("ul. Marszałkowska 10", text(row, R.id.tvPartnersItemAddress));
        TextView offer = (TextView) row.findViewById(R.id.tvPartnersItemSpecialOffer);
        assertEquals("-10% na kawę", offer.getText().toString());
        // The offer must be a Spanned and not a plain String, so the text has to keep its spans.
        assertTrue(offer.getText() instanceof Spanned);
        assertEquals("Restauracja", text(row, R.id.tvPartnersItemType));
        assertImage(row, R.id.imgPartnersItem, 0xFFEF6C00);

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.srPartners);
        // The list reaching three rows and refreshing turning false together show that the refresh
        // completed and cleared its indicator.
        pull(refresh);
        waitForRows(activity, R.id.lvPartners, 3);
        TestUtil.waitForSync();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void partnerFiltersNarrowTheList() throws Exception {
        TestUtil.waitForSync();
        PartnersActivity activity = Robolectric.setupActivity(PartnersActivity.class);
        ListView list = waitForRows(activity, R.id.lvPartners, 3);

        ListView filter = openFilter(activity, 0);
        // Four rows: Bez filtra first, then the three district choices in this data.
        assertEquals(4, filter.getAdapter().getCount());
        assertEquals("Bez filtra", text(filter.getAdapter().getView(0, null, filter), R.id.tvFiltersItemName));
        // With no filter chosen, the tick sits on row 0.
        assertTick(filter, 0);
        choose(filter, "Mokotów");
        // Choosing a value renames the tab to it, and choosing Bez filtra below brings back the
        // tab's default label.
        assertEquals("Mokotów", activity.getSupportActionBar().getTabAt(0).getText());
        waitForRows(activity, R.id.lvPartners, 1);
        assertEquals("Sklep Mokotowski", ((Partner) list.getAdapter().getItem(0)).name);

        filter = openFilter(activity, 1);
        choose(filter, "Restauracja");
        assertEquals("Restauracja", activity.getSupportActionBar().getTabAt(1).getText());
        // Mokotów with Restauracja leaves no rows, so the filters from both tabs apply together.
        waitForRows(activity, R.id.lvPartners, 0);

        filter = openFilter(activity, 0);
        // When the district tab is reopened, the tick is on the earlier choice, Mokotów, at row 2.
        assertTick(filter, 2);
        choose(filter, "Bez filtra");
        assertEquals("Dzielnica", activity.getSupportActionBar().getTabAt(0).getText());
        // Clearing the district keeps the type filter, so only the Restauracja partner remains.
        waitForRows(activity, R.id.lvPartners, 1);

        filter = openFilter(activity, 1);
        // The first back closes the open filter without finishing the activity, and only the
        // second back finishes it.
        activity.onBackPressed();
        TestUtil.waitFor("filter closed", () -> !filterVisible(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promotionsListShowsRowsAndPullRefreshSyncs() throws Exception {
        TestUtil.waitForSync();
        // Removing promotion 3 leaves two rows, so the refresh below can be seen restoring it.
        new PromotionsDb(app).remove(3);
        PromotionsActivity activity = Robolectric.setupActivity(PromotionsActivity.class);
        ListView list = waitForRows(activity, R.id.lvPromotions, 2);

        View row = list.getAdapter().getView(rowOf(list, "Lunch za pół ceny"), null, list);
        assertEquals("Gastronomia", text(row, R.id.tvPromotionsItemCategory));
        assertEquals("2026-01-01 10:00 - 2031-12-31 22:00", text(row, R.id.tvPromotionsItemDates));
        assertImage(row, R.id.imgPromotionsItem, 0xFFC62828);

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.srPromotions);
        pull(refresh);
        waitForRows(activity, R.id.lvPromotions, 3);
        TestUtil.waitForSync();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void promotionFiltersNarrowTheList() throws Exception {
        TestUtil.waitForSync();
        PromotionsActivity activity = Robolectric.setupActivity(PromotionsActivity.class);
        ListView list = waitForRows(activity, R.id.lvPromotions, 3);

        choose(openFilter(activity, 1), "Gastronomia");
        assertEquals("Gastronomia", activity.getSupportActionBar().getTabAt(1).getText());
        waitForRows(activity, R.id.lvPromotions, 2);
        choose(openFilter(activity, 0), "Praga-Północ");
        // Gastronomia in Praga-Północ leaves one promotion, so filters on both tabs combine.
        waitForRows(activity, R.id.lvPromotions, 1);
        assertEquals("Happy hours", ((Promotion) list.getAdapter().getItem(0)).name);
        // Clearing the category keeps the district, so Happy hours stays as the only row.
        choose(openFilter(activity, 1), "Bez filtra");
        assertEquals("Kategoria", activity.getSupportActionBar().getTabAt(1).getText());
        waitForRows(activity, R.id.lvPromotions, 1);
    }

    @Test
    public void eventsListShowsFutureFreeEventsByDate() throws Exception {
        TestUtil.waitForSync();
        EventsDb eventsDb = new EventsDb(app);
        // Event 4 is present after the sync but gone once the list screen has loaded, so opening
        // the list removes it.
        assertNotNull(eventsDb.get(4));
        eventsDb.remove(3);
        EventsActivity activity = Robolectric.setupActivity(EventsActivity.class);
        ListView list = waitForRows(activity, R.id.lvEvents, 1);
        assertNull(eventsDb.get(4));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.srEvents);
        pull(refresh);
        TestUtil.waitForSync();
        // The two rows after the refresh, Spektakl plenerowy then Koncert jazzowy, match DbTest's
        // free-events result. So the screen opens with the free payment option already applied,
        // and removing event 3 left one row before the refresh.
        waitForRows(activity, R.id.lvEvents, 2);
        assertFalse(refresh.isRefreshing());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Spektakl plenerowy", text(row, R.id.tvEventsItemName));
        assertEquals("Park Praski", text(row, R.id.tvEventsItemLocation));
        assertEquals("Teatr", text(row, R.id.tvEventsItemCategory));
        assertEquals("2030-05-01 18:00", text(row, R.id.tvEventsItemDate));
        assertImage(row, R.id.imgEventsItem, 0xFF00838F);
        assertEquals("Koncert jazzowy", text(list.getAdapter().getView(1, null, list), R.id.tvEventsItemName));
    }

    @Test
    public void eventFiltersNarrowTheList() throws Exception {
        TestUtil.waitForSync();
        EventsActivity activity = Robolectric.setupActivity(EventsActivity.class);
        ListView list = waitForRows(activity, R.id.lvEvents, 2);

        ListView payment = openFilter(activity, 2);
        // Payment has just two options and no Bez filtra row, and the first option is ticked at
        // the start.
        assertEquals(2, payment.getAdapter().getCount());
        assertTick(payment, 0);
        choose(payment, "Płatne");
        assertEquals("Płatne", activity.getSupportActionBar().getTabAt(2).getText());
        waitForRows(activity, R.id.lvEvents, 1);
        assertEquals("Wystawa fotografii", ((Event) list.getAdapter().getItem(0)).name);

        choose(openFilter(activity, 1), "Koncert");
        waitForRows(activity, R.id.lvEvents, 1);
        // Koncert in Śródmieście with Płatne matches nothing, and switching payment to Bezpłatne
        // brings back Koncert jazzowy.
        choose(openFilter(activity, 0), "Śródmieście");
        waitForRows(activity, R.id.lvEvents, 0);
        choose(openFilter(activity, 2), "Bezpłatne");
        waitForRows(activity, R.id.lvEvents, 1);
        assertEquals("Koncert jazzowy", ((Event) list.getAdapter().getItem(0)).name);
    }

    @Test
    public void filtersStillNarrowTheListsAfterRecreation() throws Exception {
        TestUtil.waitForSync();
        // recreate() rebuilds the activity, so the filter tabs must still reach the list of the
        // new instance.
        PartnersActivity partners = Robolectric.buildActivity(PartnersActivity.class).setup().recreate().get();
        waitForRows(partners, R.id.lvPartners, 3);
        choose(openFilter(partners, 0), "Mokotów");
        waitForRows(partners, R.id.lvPartners, 1);

        PromotionsActivity promotions = Robolectric.buildActivity(PromotionsActivity.class).setup().recreate().get();
        waitForRows(promotions, R.id.lvPromotions, 3);
        choose(openFilter(promotions, 1), "Gastronomia");
        waitForRows(promotions, R.id.lvPromotions, 2);

        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().recreate().get();
        waitForRows(events, R.id.lvEvents, 2);
        choose(openFilter(events, 2), "Płatne");
        waitForRows(events, R.id.lvEvents, 1);
    }

    @Test
    public void leavingAListBeforeItsRefreshAnswers() throws Exception {
        TestUtil.waitForSync();
        // Parsing runs in the calling thread, so a failure in the refresh callback fails the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        List<Class<? extends Activity>> screens = Arrays.asList(PartnersActivity.class, PromotionsActivity.class, EventsActivity.class);
        int[] refreshIds = {R.id.srPartners, R.id.srPromotions, R.id.srEvents};
        for (int i = 0; i < screens.size(); i++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screens.get(i)).setup();
            pull((SwipeRefreshLayout) controller.get().findViewById(refreshIds[i]));
            // The screen is torn down right after the pull, before its refresh has been answered.
            controller.pause().stop().destroy();
            TestUtil.waitForSync();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String text(View row, int id) {
        // This text is not trimmed, unlike the details helper, so row texts must match exactly.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView waitForRows(ActionBarActivity activity, int listId, final int rows) throws Exception {
        final ListView list = (ListView) activity.findViewById(listId);
        // The count is polled because rows load asynchronously, and a count of 0 also works for
        // checking that a list has emptied.
        TestUtil.waitFor(rows + " rows", () -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Tries the name view of every row layout used here, so one helper serves the three
            // lists and the filter list. A layout without a given id yields null and is skipped.
            for (int id : new int[]{R.id.tvPartnersItemName, R.id.tvPromotionsItemName, R.id.tvEventsItemName, R.id.tvFiltersItemName}) {
                TextView tv = (TextView) row.findViewById(id);
                if (tv != null && tv.getText().toString().equals(name))
                    return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void assertImage(final View row, int id, int color) throws Exception {
        final ImageView image = (ImageView) row.findViewById(id);
        // Waiting until pixel (1, 1) differs from 0xFFB0B0B0 keeps the check from reading an image
        // with that value before the expected one is in place.
        TestUtil.waitFor("image", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) != 0xFFB0B0B0);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Colors are compared as hex strings, so a failure shows readable ARGB values.
        assertEquals(Integer.toHexString(color), Integer.toHexString(bitmap.getPixel(1, 1)));
    }

    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) alone does not call the refresh listener, so the listener is read by
        // reflection and called by hand after the indicator is set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static boolean filterVisible(ActionBarActivity activity) {
        // Visibility is checked, not mere presence, so a closed filter counts as closed even if
        // its fragment is still held.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof FilterFragment && f.isVisible())
                return true;
        return false;
    }

    private static ListView openFilter(ActionBarActivity activity, int tab) throws Exception {
        // Selecting a tab is what opens that tab's filter, and the tab index picks the criterion.
        activity.getSupportActionBar().getTabAt(tab).select();
        TestUtil.waitFor("filter", () -> filterVisible(activity));
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof FilterFragment && f.isVisible())
                return (ListView) f.getView().findViewById(R.id.lvFilter);
        throw new AssertionError();
    }

    private static void choose(ListView filter, String name) throws Exception {
        int position = rowOf(filter, name);
        View row = filter.getAdapter().getView(position, null, filter);
        // performItemClick goes through the list's item click listener like a tap. Idling the main
        // looper afterwards runs work that the choice posted.
        filter.performItemClick(row, position, filter.getAdapter().getItemId(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void assertTick(ListView filter, int position) {
        for (int i = 0; i < filter.getAdapter().getCount(); i++) {
            View tick = filter.getAdapter().getView(i, null, filter).findViewById(R.id.imgFiltersItemTick);
            // Unticked rows must be INVISIBLE, not GONE, because the visibility is compared
            // exactly.
            assertEquals(i == position ? View.VISIBLE : View.INVISIBLE, tick.getVisibility());
        }
    }
}
