/*
 * Stores promotion categories in their table and reads them back, with each method opening a
 * connection and closing it before returning. Writes go through replace keyed on id. Both get(int)
 * and getAll map rows through the private get(Cursor), which reads columns by position in the
 * order id, nazwa, slug, version. PromotionsDb uses get(int) to fill in the category of each
 * promotion it loads.
 */
package pl.belberex.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.belberex.Data.PromotionCategory;

public class PromotionCategoryDb extends DbHelper<PromotionCategory> {
    public PromotionCategoryDb(Context context) {
        super(context);
    }

    @Override
    public void addOrReplace(PromotionCategory pc) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", "" + pc.id);
        values.put("nazwa", pc.nazwa);
        values.put("slug", pc.slug);
        values.put("version", pc.version);

        // replace overwrites an existing row with the same id instead of adding a second one.
        db.replace(PROMOTION_CATEGORIES_TABLE_NAME, null, values);

        db.close();
    }

    @Override
    public void remove(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(PROMOTION_CATEGORIES_TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    @Override
    public PromotionCategory get(int id) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(PROMOTION_CATEGORIES_TABLE_NAME,
                new String[]{"id", "nazwa", "slug", "version"},
                "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        // An unknown id leaves the cursor empty, so the loop is skipped and null is returned; with
        // several matches the last row read is kept.
        cursor.moveToFirst();

        PromotionCategory pc = null;

        while (!cursor.isAfterLast()) {
            pc = get(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        db.close();

        return pc;
    }

    /**
     * Indexes 0 to 3 must stay in step with both projection arrays in this class.
     */
    private PromotionCategory get(Cursor cursor) {
        PromotionCategory pc = new PromotionCategory();
        pc.id = cursor.getInt(0);
        pc.nazwa = cursor.getString(1);
        pc.slug = cursor.getString(2);
        pc.version = cursor.getInt(3);

        return pc;
    }

    public List<PromotionCategory> getAll() {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(PROMOTION_CATEGORIES_TABLE_NAME,
                new String[]{"id", "nazwa", "slug", "version"},
                null,
                null, null, null, null);

        cursor.moveToFirst();

        // The list is empty rather than null when the table has no rows.
        List<PromotionCategory> pcList = new ArrayList<PromotionCategory>();

        while (!cursor.isAfterLast()) {
            pcList.add(get(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        db.close();

        return pcList;
    }
}
