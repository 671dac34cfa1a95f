/*
 * Checks the filter queries of the partner, promotion and event tables against data that a sync
 * loads before each test. Each test calls getFiltered with a mix of null and non-null criteria,
 * then reads the result from the table object's public list field. This means a null argument must
 * leave that criterion unfiltered, and several arguments must narrow the result together. One test
 * also expects event 4 to be gone after an unfiltered read.
 */
package pl.belberex;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.belberex.Data.Event;
import pl.belberex.Data.Partner;
import pl.belberex.Data.Promotion;
import pl.belberex.Db.DistrictDb;
import pl.belberex.Db.EventCategoryDb;
import pl.belberex.Db.EventsDb;
import pl.belberex.Db.PartnerTypesDb;
import pl.belberex.Db.PartnersDb;
import pl.belberex.Db.PromotionCategoryDb;
import pl.belberex.Db.PromotionsDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The filter queries the lists rest on, over the stand-in API's data.
 */
@RunWith(RobolectricTestRunner.class)
public class DbTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each query works on the tables as they are after
     * TestUtil.waitForSync returns.
     */
    @Before
    public void sync() throws Exception {
        TestUtil.waitForSync();
    }

    @Test
    public void partnersByDistrictTypeOrBoth() {
        PartnersDb db = new PartnersDb(app);
        DistrictDb districts = new DistrictDb(app);
        PartnerTypesDb types = new PartnerTypesDb(app);

        // The result is read from db.partnerList and not from a return value, and each call must
        // replace that list, as the exact-list checks below require.
        db.getFiltered(districts.get(2), null);
        assertEquals(Arrays.asList("Sklep Mokotowski"), partnerNames(db.partnerList));
        db.getFiltered(null, types.get(1));
        assertEquals(Arrays.asList("Kawiarnia Pod Arkadami"), partnerNames(db.partnerList));
        db.getFiltered(districts.get(1), types.get(1));
        assertEquals(Arrays.asList("Kawiarnia Pod Arkadami"), partnerNames(db.partnerList));
        // District 1 alone would keep the café matched just above, yet with type 2 nothing
        // matches, so the two criteria combine with AND, not OR.
        db.getFiltered(districts.get(1), types.get(2));
        assertEquals(0, db.partnerList.size());
        db.getFiltered(null, null);
        // With both criteria null every partner comes back, which is three in this data.
        assertEquals(3, db.partnerList.size());
    }

    @Test
    public void promotionsByDistrictCategoryOrBoth() {
        PromotionsDb db = new PromotionsDb(app);
        DistrictDb districts = new DistrictDb(app);
        PromotionCategoryDb categories = new PromotionCategoryDb(app);

        db.getFiltered(districts.get(3), null);
        assertEquals(Arrays.asList("Happy hours"), promotionNames(db.promotionList));
        db.getFiltered(null, categories.get(1));
        // Promotion and event names are compared without sorting, so these checks also fix the
        // order the query returns.
        assertEquals(Arrays.asList("Lunch za pół ceny", "Happy hours"), promotionNames(db.promotionList));
        db.getFiltered(districts.get(1), categories.get(1));
        assertEquals(Arrays.asList("Lunch za pół ceny"), promotionNames(db.promotionList));
    }

    @Test
    public void eventsByDistrictCategoryPaymentOrTogether() {
        EventsDb db = new EventsDb(app);
        DistrictDb districts = new DistrictDb(app);
        EventCategoryDb categories = new EventCategoryDb(app);
        String free = app.getString(R.string.payment_free);
        // The payment criterion is passed as the localized label text from resources, not as a
        // flag or an id.
        String paid = app.getString(R.string.payment_pay);

        db.getFiltered(districts.get(2), null, null);
        assertEquals(Arrays.asList("Wystawa fotografii"), eventNames(db.eventList));
        db.getFiltered(null, categories.get(1), null);
        assertEquals(Arrays.asList("Koncert jazzowy", "Wystawa fotografii"), eventNames(db.eventList));
        db.getFiltered(null, null, paid);
        assertEquals(Arrays.asList("Wystawa fotografii"), eventNames(db.eventList));
        db.getFiltered(null, null, free);
        assertEquals(Arrays.asList("Spektakl plenerowy", "Koncert jazzowy"), eventNames(db.eventList));
        db.getFiltered(districts.get(1), categories.get(1), free);
        // All three event criteria are combined, so only the free concert in district 1 and
        // category 1 remains.
        assertEquals(Arrays.asList("Koncert jazzowy"), eventNames(db.eventList));
    }

    @Test
    public void readingEventsDeletesPastOnes() {
        EventsDb db = new EventsDb(app);
        db.getFiltered(null, null, null);
        assertEquals(Arrays.asList("Spektakl plenerowy", "Koncert jazzowy", "Wystawa fotografii"), eventNames(db.eventList));
        assertNull(db.get(4));
    }

    private static List<String> partnerNames(List<Partner> partners) {
        List<String> names = new ArrayList<>();
        for (Partner p : partners) names.add(p.name);
        // Sorting with a null comparator uses the natural String order, so partner checks do not
        // depend on query order, unlike the other two helpers.
        names.sort(null);
        return names;
    }

    private static List<String> promotionNames(List<Promotion> promotions) {
        List<String> names = new ArrayList<>();
        for (Promotion p : promotions) names.add(p.name);
        return names;
    }

    private static List<String> eventNames(List<Event> events) {
        List<String> names = new ArrayList<>();
        for (Event e : events) names.add(e.name);
        return names;
    }
}
