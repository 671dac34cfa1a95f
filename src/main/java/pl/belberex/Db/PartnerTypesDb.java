/*
 * Stores PartnerType records in the partner types table and reads them back. Each method opens a
 * database connection and closes it before returning. addOrReplace and remove write by id.
 * get(int) and getAll run a query and pass every row to the private get(Cursor), which reads
 * columns by position, so each projection must keep the order id, typ, slug, version.
 */
package pl.belberex.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.belberex.Data.PartnerType;

public class PartnerTypesDb extends DbHelper<PartnerType> {
    public PartnerTypesDb(Context context) {
        super(context);
    }

    @Override
    public void addOrReplace(PartnerType pt) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", "" + pt.id);
        values.put("typ", pt.typ);
        values.put("slug", pt.slug);
        values.put("version", pt.version);

        // replace inserts a new row, or deletes and reinserts when a row with the same key already
        // exists, so two calls with one id leave a single row.
        db.replace(PARTNER_TYPES_TABLE_NAME, null, values);

        db.close();
    }

    @Override
    public void remove(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(PARTNER_TYPES_TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    @Override
    public PartnerType get(int id) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(PARTNER_TYPES_TABLE_NAME,
                new String[]{"id", "typ", "slug", "version"},
                "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        // The loop keeps the last matching row. With no match the cursor is already after the last
        // row, the loop body never runs and null is returned.
        cursor.moveToFirst();

        PartnerType pt = null;

        while (!cursor.isAfterLast()) {
            pt = get(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        db.close();

        return pt;
    }

    /**
     * Indexes 0 to 3 follow the projection arrays used in both get(int) and getAll.
     */
    private PartnerType get(Cursor cursor) {
        PartnerType pt = new PartnerType();
        pt.id = cursor.getInt(0);
        pt.typ = cursor.getString(1);
        pt.slug = cursor.getString(2);
        pt.version = cursor.getInt(3);

        return pt;
    }

    public List<PartnerType> getAll() {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(PARTNER_TYPES_TABLE_NAME,
                new String[]{"id", "typ", "slug", "version"},
                null,
                null, null, null, null);

        cursor.moveToFirst();

        // An empty table yields an empty list, never null.
        List<PartnerType> pTList = new ArrayList<PartnerType>();

        while (!cursor.isAfterLast()) {
            pTList.add(get(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        db.close();

        return pTList;
    }
}
