/*
 * Maintains the many-to-many links between events and event categories in EventEventCategory: add
 * writes one pair, remove drops all pairs of an event, and get returns that event's categories by
 * joining with EventCategories.
 */
package pl.belberex.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.belberex.Data.EventCategory;

/**
 * Grupuje ID zdarzenia z jego kategoriami.
 */
public class EventEventCategoryDb extends DbHelper {

    public EventEventCategoryDb(Context context) {
        super(context);
    }

    /**
     * Does nothing; links are written only through add.
     */
    @Override
    public void addOrReplace(Object o) { }

    public void add(int ID_EVENT, int ID_EVENT_CATEGORY) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ID_EVENT", ID_EVENT);
        values.put("ID_EVENT_CATEGORY", ID_EVENT_CATEGORY);

        // The composite primary key rejects a repeated pair; SQLiteDatabase.insert reports that by
        // returning -1 instead of throwing, so the table keeps one copy.
        db.insert(EVENT_EVENT_CATEGORY_TABLE_NAME, null, values);
        db.close();
    }

    @Override
    public void remove(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every category link of the given event, not a single pair.
        db.delete(EVENT_EVENT_CATEGORY_TABLE_NAME, "ID_EVENT = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    @Override
    public List<EventCategory> get(int id) {
        SQLiteDatabase db = getReadableDatabase();
        // The inner join drops links whose category id has no row in EventCategories; no match
        // gives an empty list, never null.
        Cursor cursor = db.rawQuery("SELECT id, nazwa, slug, version FROM EventEventCategory AS EEC " +
                "JOIN EventCategories AS EC ON EEC.ID_EVENT_CATEGORY = EC.id " +
                "WHERE ID_EVENT = ?;", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        List<EventCategory> eventCategoryList = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            EventCategory eventCategory = new EventCategory();
            eventCategory.id = cursor.getInt(0);
            eventCategory.nazwa = cursor.getString(1);
            eventCategory.slug = cursor.getString(2);
            eventCategory.version = cursor.getInt(3);
            eventCategoryList.add(eventCategory);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return eventCategoryList;
    }

}
