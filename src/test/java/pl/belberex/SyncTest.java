/*
 * Checks the data sync the app runs through its Manager subclasses: what the launch sync stores in
 * the local databases, the refresh menu action, downloads that ask only for newer versions, and
 * how HTTP and connection failures map onto ResponseError types. Most tests begin with
 * TestUtil.waitForSync, which idles the main looper until Manager.getChildCount() is zero, because
 * the next wait depends on that count dropping back. requestError and TestManager let a test aim a
 * Manager at any URL and capture the error its callback receives.
 */
package pl.belberex;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import pl.belberex.Activities.MainActivity;
import pl.belberex.Data.Partner;
import pl.belberex.Db.DistrictDb;
import pl.belberex.Db.EventCategoryDb;
import pl.belberex.Db.EventsDb;
import pl.belberex.Db.PartnerTypesDb;
import pl.belberex.Db.PartnersDb;
import pl.belberex.Db.PromotionCategoryDb;
import pl.belberex.Db.PromotionsDb;
import pl.belberex.Interfaces.ManagerSingleResponseInterface;
import pl.belberex.Managers.EventsManager;
import pl.belberex.Managers.Manager;
import pl.belberex.Managers.PartnersManager;
import pl.belberex.Managers.PromotionsManager;
import pl.belberex.Other.Config;
import pl.belberex.Other.ResponseError;
import pl.belberex.Other.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchSyncStoresEverything() throws Exception {
        TestUtil.waitForSync();

        // The counts match what the server at Config.API_URL serves.
        assertEquals(3, new PartnerTypesDb(app).getAll().size());
        assertEquals(3, new DistrictDb(app).getAll().size());
        assertEquals(3, new EventCategoryDb(app).getAll().size());
        assertEquals(2, new PromotionCategoryDb(app).getAll().size());
        PartnersDb partnersDb = new PartnersDb(app);
        // For partners and promotions, getAll fills the partnerList and promotionList fields the
        // counts are read from, not its return value.
        partnersDb.getAll();
        assertEquals(3, partnersDb.partnerList.size());
        PromotionsDb promotionsDb = new PromotionsDb(app);
        promotionsDb.getAll();
        assertEquals(3, promotionsDb.promotionList.size());
        // Event 4 must exist and event 2 must carry two categories.
        assertNotNull(new EventsDb(app).get(4));
        assertEquals(2, new EventsDb(app).get(2).categories.size());
        assertEquals(Config.API_URL.replace("/api/", "/cdn/"), Utils.getStringFromSP(app, PartnersManager.SHARED_PREFS_CDN_URL));
    }

    @Test
    public void refreshActionSpinsUntilAllFinished() throws Exception {
        TestUtil.waitForSync();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The refresh view exists only once the options menu is built, which can come after setup,
        // so the test polls for it.
        TestUtil.waitFor("menu", () -> activity.findViewById(R.id.action_refresh) != null);
        final View refresh = activity.findViewById(R.id.action_refresh);
        // Removing partner 3 gives the refresh something to restore, checked at the end.
        new PartnersDb(app).remove(3);

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // While managers run, the refresh view spins and is disabled; both must be undone once the
        // count reaches zero.
        assertNotNull(refresh.getAnimation());
        assertFalse(refresh.isEnabled());
        TestUtil.waitForSync();
        assertNull(refresh.getAnimation());
        assertTrue(refresh.isEnabled());
        assertNotNull(new PartnersDb(app).get(3));
    }

    @Test
    public void refreshActionOfflineOnlyWarns() throws Exception {
        TestUtil.waitForSync();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(app.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
        // Offline, the refresh only shows the toast and starts no manager.
        assertEquals(0, Manager.getChildCount());
    }

    @Test
    public void listSyncAsksForNewerVersionsOnly() throws Exception {
        TestUtil.waitForSync();
        PartnersDb partnersDb = new PartnersDb(app);
        Partner renamed = partnersDb.get(1);
        // Local setup: partner 1 is renamed, partner 3 removed, and partner 2's data stored again
        // under id 4 as an extra row.
        renamed.name = "Renamed here";
        partnersDb.addOrReplace(renamed);
        partnersDb.remove(3);
        Partner deletedOnServer = partnersDb.get(2);
        deletedOnServer.id = 4;
        partnersDb.addOrReplace(deletedOnServer);

        // downloadPartners asks only for records newer than the stored versions; the server's
        // versions and statuses appear in the comments below.
        Utils.downloadPartners(app);
        TestUtil.waitForSync();

        assertEquals("Renamed here", partnersDb.get(1).name); // version 1: not sent again
        assertNotNull(partnersDb.get(3));                     // version 3, status m: stored again
        assertNull(partnersDb.get(4));                        // version 4, status d: deleted
    }

    @Test
    public void filtersAskWithTheHighestVersionOfTheirTables() throws Exception {
        TestUtil.waitForSync();
        PartnerTypesDb partnerTypesDb = new PartnerTypesDb(app);
        // Only partner type 1 is left locally.
        partnerTypesDb.remove(2);
        partnerTypesDb.remove(3);

        Utils.downloadFilters(app);
        TestUtil.waitForSync();

        // districts and categories reach version 3, so nothing older comes back
        assertEquals(1, partnerTypesDb.getAll().size());
    }

    @Test
    public void errorsBecomeResponseErrorTypes() throws Exception {
        TestUtil.waitForSync();
        // Partner 999 does not exist on the server, so the answer is a 404.
        assertEquals(ResponseError.Type.RESPONSE_404, requestError(new PartnersManager(app, 999)));
        // A wrong apikey makes the server answer 403.
        assertEquals(ResponseError.Type.RESPONSE_403, requestError(
                new TestManager(Config.API_URL + "partners/id/%s?apikey=wrong")));
        // A port nothing listens on gives a connection failure, which also maps to RESPONSE_ERROR.
        assertEquals(ResponseError.Type.RESPONSE_ERROR, requestError(
                new TestManager("http://127.0.0.1:" + TestUtil.closedPort() + "/api/partners/id/%s")));
        // Port 0 lets the system choose a free port; every path answers 500 with a JSON error
        // body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"error\":\"server error\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String failing = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/partners/%s";
            // A 500 must map to RESPONSE_ERROR both for a single get and for a list getAll.
            assertEquals(ResponseError.Type.RESPONSE_ERROR, requestError(new TestManager(failing)));
            final ResponseError[] error = new ResponseError[1];
            // The array lets the lambda pass the error out.
            new TestManager(failing).getAll(re -> error[0] = re);
            TestUtil.waitFor("list error", () -> error[0] != null);
            assertEquals(ResponseError.Type.RESPONSE_ERROR, error[0].type);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
        // Every manager here has finished, the failing ones too, so the count is back to zero.
        assertEquals(0, Manager.getChildCount());
    }

    @Test
    public void singleAnswerWithoutItsRecordGivesNoResult() throws Exception {
        TestUtil.waitForSync();
        // The answer holds only a cdn_url and no record.
        JSONObject answer = new JSONObject().put("cdn_url", "http://cdn/");
        try {
            assertNull(new PartnersManager(app, 1).singleResponse200(answer));
            assertNull(new PromotionsManager(app, 1).singleResponse200(answer));
            assertNull(new EventsManager(app, 1).singleResponse200(answer));
        } finally {
            // these managers were never fetched: take them off the count the other tests wait on
            Field childCount = Manager.class.getDeclaredField("childCount");
            // The field is static, so setInt takes null as its target.
            childCount.setAccessible(true);
            childCount.setInt(null, 0);
        }
    }

    /**
     * Runs one get, keeps only the error from the callback and waits up to 30 seconds for it;
     * waitFor fails the test if no error ever arrives.
     */
    private ResponseError.Type requestError(Manager manager) throws Exception {
        final ResponseError[] error = new ResponseError[1];
        manager.get(new ManagerSingleResponseInterface() {
            @Override
            public void onResponse(Object object, ResponseError re) {
                error[0] = re;
            }
        });
        TestUtil.waitFor("error", () -> error[0] != null);
        return error[0].type;
    }

    /**
     * A manager for any URL: the single answer is handed back as raw JSON and list answers report
     * success without storing, so only the error path is exercised.
     */
    private class TestManager extends Manager {
        TestManager(String url) {
            super(app, url, 1, "TestManager");
        }

        @Override
        public Object singleResponse200(JSONObject response) {
            return response;
        }

        @Override
        public boolean response200(JSONObject response) {
            return true;
        }
    }
}
