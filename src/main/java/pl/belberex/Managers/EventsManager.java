/*
 * Downloads events and mirrors them into the local events and event-category tables. The no-id
 * constructor requests everything newer than the last stored event version, and response200 runs
 * every entry of the events array through parse. The id constructor switches to details mode,
 * fetching one event whose district and categories are then read back from local tables. parse
 * both builds the Event and applies its status to the database, so every parsed record is written
 * or deleted as a side effect. The CDN base url from each response is kept in shared preferences.
 */
package pl.belberex.Managers;

import android.content.Context;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.belberex.Data.District;
import pl.belberex.Data.Event;
import pl.belberex.Db.DbHelper;
import pl.belberex.Db.DistrictDb;
import pl.belberex.Db.EventEventCategoryDb;
import pl.belberex.Db.EventsDb;
import pl.belberex.Other.Config;
import pl.belberex.Other.Utils;

public class EventsManager extends Manager {
	
	public static final String SHARED_PREFS_CDN_URL = "events_cdn_url";
	public static final String SHARED_PREFS_DOWNLOADING = "events_down";
	public static final String ACTION_DOWNLOADED = "events_LS";
	public static final String ACTION_ALL_DOWNLOADED = "events_LS_all";
	/**
	 * False by default; only the id constructor sets it, which makes parse resolve district and
	 * categories from local tables instead of building stubs.
	 */
	private boolean details;

	public EventsManager(Context ctx) {
		super(ctx, 
				Config.URL_EVENTS,
				new EventsDb(ctx).getLastVersion(DbHelper.EVENTS_TABLE_NAME), "EventsManager");
	}

	/**
	 * Here the id, not a version, is formatted into the url.
	 */
	public EventsManager(Context ctx, int id) {
		super(ctx,
				Config.URL_EVENTS_ID,
				id, "EventsManager");
		details = true;
	}

	private Event parse(JSONObject jEvent, String cdn_url) {
		Event event = new Event();
		
		// A missing id becomes -1, and that value is then used as the key for the category and
		// event writes below.
		event.id = jEvent.optInt("id", -1);
		event.name = jEvent.optString("name");
		event.full_desc = jEvent.optString("full_desc");
		
		String date = jEvent.optString("date");
		String time = jEvent.optString("time");
		// If parsing fails, dateTime keeps its default and the event is still stored.
		try {
			event.dateTime = Utils.parseDateAndTime(date, time);
		} catch (ParseException pEx) {
			pEx.printStackTrace();
		} catch (Exception e) {
			Utils.LogE("json Event dateTime Exception");
		}
		
		event.poster = jEvent.optString("poster");
		event.event_location = jEvent.optString("event_location");
		event.address = jEvent.optString("address");
		event.slug = jEvent.optString("slug");
		event.lat = jEvent.optString("lat");
		event.lng = jEvent.optString("lng");
		event.payment = jEvent.optBoolean("payment");
		
		JSONArray jCategories = jEvent.optJSONArray("categories");
		if(jCategories != null) {
			// Links are rewritten before the status switch, so they are replaced even for statuses
			// that change nothing else; for "d" they are removed again below.
			EventEventCategoryDb catDbHelper = new EventEventCategoryDb(ctx);
			catDbHelper.remove(event.id); // only from current event

			for(int catIndex = 0; catIndex < jCategories.length(); catIndex++) {
				try {
					int category = (int) jCategories.get(catIndex);
					catDbHelper.add(event.id, category);
				} catch (JSONException e) {}
			}
			
			// List mode sets an empty list and the links live only in the link table; when the
			// categories array is absent, categories is not assigned at all.
			if(details) event.categories = catDbHelper.get(event.id);
			else event.categories = new ArrayList<>();
		}
		
		// Details mode loads the full district row; list mode keeps only its id, e.g. district 7
		// gives a District holding just id 7, and a missing key gives -1.
		if(details) {
			int districtId = jEvent.optInt("district", -1);
			event.district = new DistrictDb(ctx).get(districtId);
		} else {
			District district = new District();
			district.id = jEvent.optInt("district", -1);
			event.district = district;
		}
		
		event.version = jEvent.optInt("version", -1);
		String status = jEvent.optString("status");
		
		EventsDb dbHelper = new EventsDb(ctx);
		// "d" deletes the event and its category links, "n" and "m" insert or overwrite it, and
		// any other status leaves the events table untouched; the Event is returned either way.
		switch(status) {
			case "d":
				EventEventCategoryDb catDbHelper = new EventEventCategoryDb(ctx);
				catDbHelper.remove(event.id);
				dbHelper.remove(event.id);
				break;
			case "n":
			case "m":
				dbHelper.addOrReplace(event);
				break;
		}

		return event;
	}

	@Override
	public boolean response200(JSONObject response) {
// GET ALL /////////////////////////////////////////////////////////////////////////////////////////
		String cdn_url = response.optString("cdn_url");
		// Preferences are written only when the url differs from the stored one.
		if(!cdn_url.equals(Utils.getStringFromSP(ctx, SHARED_PREFS_CDN_URL)))
			Utils.saveStringInSP(ctx, SHARED_PREFS_CDN_URL, cdn_url);

		JSONArray jEvents = response.optJSONArray("events");
		if(jEvents != null) {
			for(int eventIndex = 0; eventIndex < jEvents.length(); eventIndex++) {
				JSONObject jEvent;
				try {
					jEvent = (JSONObject) jEvents.get(eventIndex);
				} catch (JSONException je) { continue; }

				// The return value is discarded; parse is called for its database writes.
				parse(jEvent, cdn_url);
			}
		}
		return true;
	}

	@Override
	public Event singleResponse200(JSONObject response) {
// GET SINGLE //////////////////////////////////////////////////////////////////////////////////////
		String cdn_url = response.optString("cdn_url");
		if(!cdn_url.equals(Utils.getStringFromSP(ctx, SHARED_PREFS_CDN_URL)))
			Utils.saveStringInSP(ctx, SHARED_PREFS_CDN_URL, cdn_url);

		JSONObject jEvent = null;
		try {
			// A missing "event" key returns null, so Manager neither calls back nor decrements its
			// counter for this request.
			jEvent = (JSONObject) response.get("event");
		} catch (JSONException je) { return null; }
		return parse(jEvent, cdn_url);
	}
}
