/*
 * Stores events in the Events table and loads them into the public eventList, which getAll and
 * getFiltered clear and refill in date order; callers read the list after one of those calls.
 * While loading, an event whose date has already passed is deleted from the table instead of
 * listed. Each loaded event also pulls its categories and its District through separate helper
 * instances built from the stored Context.
 */
package pl.belberex.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.belberex.Data.District;
import pl.belberex.Data.Event;
import pl.belberex.Data.EventCategory;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class EventsDb extends DbHelper<Event> {

    /**
     * Result of the last getAll or getFiltered call; get(int) does not touch it.
     */
    public List<Event> eventList = new ArrayList<>();
    /**
     * Used by getEvent to create the category and district helpers and by getFiltered to read the
     * payment string resource.
     */
    private Context ctx;

    public EventsDb(Context context) {
        super(context);
        ctx = context;
    }

    /**
     * Writes scalar fields and the district id only; categories are not stored here and must be
     * linked separately with EventEventCategoryDb.add. A row with the same id is replaced.
     */
    @Override
    public void addOrReplace(Event e) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
        values.put("id", "" + e.id);
		values.put("name", e.name);
		values.put("full_desc", e.full_desc);
		values.put("dateTime", Utils.dateToSQLiteString(e.dateTime));
        values.put("poster", e.poster);
		values.put("event_location", e.event_location);
        values.put("address", e.address);
        values.put("slug", e.slug);
        values.put("lat", e.lat);
        values.put("lng", e.lng);
        values.put("payment", e.payment);
		// With no district the column stays NULL, which getEvent later reads as id 0.
		if (e.district != null)
			values.put("district", e.district.id);
		values.put("version", e.version);
        db.replace(EVENTS_TABLE_NAME, null, values);
        db.close();
    }

    @Override
    public void remove(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(EVENTS_TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    @Override
    public Event get(int id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(EVENTS_TABLE_NAME, new String[] {
                "id",
                "name",
                "full_desc",
                "dateTime",
                "poster",
                "event_location",
                "address",
                "slug",
                "lat",
                "lng",
                "payment",
				"district",
                "version"
        }, "id = ?", new String[] {String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        Event event = null;
        while (!cursor.isAfterLast()) {
            event = getEvent(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return event;
    }

    public void getAll() {

        eventList.clear();

        SQLiteDatabase db = getReadableDatabase();
        // Sorting by datetime(dateTime) orders ascending by the normalised date, so eventList
        // starts with the nearest event.
        Cursor cursor = db.query(EVENTS_TABLE_NAME, new String[] {
                "id",
                "name",
                "full_desc",
                "dateTime",
                "poster",
                "event_location",
                "address",
                "slug",
                "lat",
                "lng",
                "payment",
                "district",
                "version"
        }, null, null, null, null, "datetime(dateTime)");
        cursor.moveToFirst();

        // usuń zdarzenia, których data juz przedawniła
        Date dateNow = new Date();
        // An event dated before the moment the load started is deleted and skipped; one at that
        // instant or later is kept.
        while (!cursor.isAfterLast()) {
            Event event = getEvent(cursor);
            if (event.dateTime.before(dateNow))
                remove(event.id);
            else
                eventList.add(event);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

    }

    /**
     * Filters by any combination of district, category and payment, joined with AND; with none
     * given it is the same as getAll, and the link-table join is added only when a category is
     * given.
     */
    public void getFiltered(District district, EventCategory category, String payment) {

        if ((district == null)
                && (category == null)
                && (TextUtils.isEmpty(payment)))
        {
            getAll();
        }
        else {
            eventList.clear();

            SQLiteDatabase db = getReadableDatabase();
            String sqlQuery;
            // With ID_EVENT_CATEGORY fixed to one value, the composite key allows one link per
            // event, so the join lists each event at most once.
            if (category != null)
                sqlQuery = "SELECT id, name, full_desc, dateTime, poster, event_location, address, slug, lat, lng, payment, district, version\n" +
                        "FROM Events AS E\n" +
                        "JOIN EventEventCategory AS EEC ON E.id = EEC.ID_EVENT\n" +
                        "WHERE %s ORDER BY datetime(dateTime)";
            else
                sqlQuery = "SELECT id, name, full_desc, dateTime, poster, event_location, address, slug, lat, lng, payment, district, version\n" +
                        "FROM Events AS E\n" +
                        "WHERE %s ORDER BY datetime(dateTime)";
            // At least one filter is set in this branch, so whereBody is never empty when
            // formatted into the query.
            String whereBody = "";

            if (district != null) {
                if (whereBody.length() > 0)
                    whereBody += " AND ";
                whereBody += "E.district = " + district.id;
            }

            if (category != null) {
                if (whereBody.length() > 0)
                    whereBody += " AND ";
                whereBody += "EEC.ID_EVENT_CATEGORY = " + category.id;
            }

            if (!TextUtils.isEmpty(payment)) {
                if (whereBody.length() > 0)
                    whereBody += " AND ";
                // Only a string equal to the payment_pay resource means paid (1); any other
                // non-empty value selects free events (0). For district 3 and the paid string,
                // whereBody becomes "E.district = 3 AND E.payment = 1".
                whereBody += "E.payment = " + (payment.equals(ctx.getString(R.string.payment_pay)) ? "1" : "0");
            }

            Cursor cursor = db.rawQuery(String.format(sqlQuery, whereBody), null);
            cursor.moveToFirst();

            // usuń zdarzenia, których data juz przedawniła
            Date dateNow = new Date();
            while (!cursor.isAfterLast()) {
                Event event = getEvent(cursor);
                if (event.dateTime.before(dateNow))
                    remove(event.id);
                else
                    eventList.add(event);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * Indices 0 to 12 must follow the order id, name, full_desc, dateTime, poster, event_location,
     * address, slug, lat, lng, payment, district, version used by every query here.
     */
    private Event getEvent(Cursor cursor) {
        Event event = new Event();
        event.id = cursor.getInt(0);
        event.name = cursor.getString(1);
        event.full_desc = cursor.getString(2);
        try {
            // If the stored text cannot be parsed, the error is logged and dateTime stays null.
            event.dateTime = Utils.sqliteStringToDate(cursor.getString(3));
        } catch (ParseException e) {
            Utils.LogE("EventsDb", "get() dateTime ParseException");
        }
        event.poster = cursor.getString(4);
        event.event_location = cursor.getString(5);
        event.address = cursor.getString(6);
        event.slug = cursor.getString(7);
        event.lat = cursor.getString(8);
        event.lng = cursor.getString(9);
        event.payment = (cursor.getInt(10) > 0);
        // A new link-table helper is created per event; an event without links gets an empty list.
        event.categories = new EventEventCategoryDb(ctx).get(event.id);
		int districtId = cursor.getInt(11);
		// DistrictDb.get returns null when no district row matches, including the id 0 read from a
		// NULL column.
		event.district = new DistrictDb(ctx).get(districtId);
        event.version = cursor.getInt(12);

		return event;
    }
}
