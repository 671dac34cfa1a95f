/*
 * Saves, deletes and loads event categories in the EventCategories table, either a single category
 * by id or the full list. Every public method opens the shared database for one operation and
 * closes it afterwards, and both read paths build objects with the same private cursor reader, so
 * the projection order must stay identical in both queries.
 */
package pl.belberex.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.belberex.Data.EventCategory;

public class EventCategoryDb extends DbHelper<EventCategory> {

    public EventCategoryDb(Context context) {
        super(context);
    }

    @Override
    public void addOrReplace(EventCategory ec) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Although put as a string, the id lands in the INTEGER PRIMARY KEY column as a number;
        // replace removes an existing row with that id before inserting, so a category saved twice
        // exists once with the newer values.
        values.put("id", "" + ec.id);
        values.put("nazwa", ec.nazwa);
        values.put("slug", ec.slug);
        values.put("version", ec.version);

        db.replace(EVENT_CATEGORIES_TABLE_NAME, null, values);
        db.close();
    }

    @Override
    public void remove(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(EVENT_CATEGORIES_TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    @Override
    public EventCategory get(int id) {
        SQLiteDatabase db = getReadableDatabase();
        // Yields null when nothing matches; at most one row can, because id is the primary key.
        Cursor cursor = db.query(EVENT_CATEGORIES_TABLE_NAME, new String[]{"id", "nazwa", "slug", "version"}, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        EventCategory eventCategory = null;
        while (!cursor.isAfterLast()) {
            eventCategory = get(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return eventCategory;
    }

    /**
     * Reads columns by position 0 to 3, so it depends on the order id, nazwa, slug, version in the
     * callers' projections.
     */
    private EventCategory get(Cursor cursor) {
        EventCategory eventCategory = new EventCategory();
        eventCategory.id = cursor.getInt(0);
        eventCategory.nazwa = cursor.getString(1);
        eventCategory.slug = cursor.getString(2);
        eventCategory.version = cursor.getInt(3);
        return eventCategory;
    }

    public List<EventCategory> getAll() {
        SQLiteDatabase db = getReadableDatabase();
        // No sort order is requested, and with no rows the returned list is empty rather than
        // null.
        Cursor cursor = db.query(EVENT_CATEGORIES_TABLE_NAME, new String[]{"id", "nazwa", "slug", "version"}, null, null, null, null, null);
        cursor.moveToFirst();
        List<EventCategory> eventCategoryList = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            eventCategoryList.add(get(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return eventCategoryList;
    }

}
