/*
 * Stores promotions in the promotions table and loads them into the public promotionList field,
 * which getAll and getFiltered clear and refill rather than returning a list. Each row becomes a
 * Promotion through get(Cursor). It converts stored date strings back with Utils, turns the coupon
 * and shop flags back into booleans, and looks up the linked district and category with new
 * DistrictDb and PromotionCategoryDb instances. Every method opens its own connection and closes
 * it when done.
 */
package pl.belberex.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.belberex.Data.District;
import pl.belberex.Data.Promotion;
import pl.belberex.Data.PromotionCategory;
import pl.belberex.Other.Utils;

public class PromotionsDb extends DbHelper<Promotion> {

    /**
     * Holds the result of the last getAll or getFiltered call and starts out empty.
     */
    public List<Promotion> promotionList;
    /**
     * Kept so get(Cursor) can build the helpers that resolve district and category ids.
     */
    private Context ctx;

    public PromotionsDb(Context context) {
        super(context);
        promotionList = new ArrayList<Promotion>();
        this.ctx = context;
    }

    @Override
    public void addOrReplace(Promotion p) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", "" + p.id);
        values.put("name", p.name);
        values.put("logo", p.logo);
        values.put("adSrc", p.adSrc);
        values.put("onlineCoupon", p.onlineCoupon);
        values.put("shop", p.shop);
        values.put("description", p.description);
        values.put("urlAddress", p.urlAddress);
        // Dates go through Utils.dateToSQLiteString on write and Utils.sqliteStringToDate on read,
        // so both must use the same text form.
        values.put("activeFrom", Utils.dateToSQLiteString(p.activeFrom));
        values.put("activeTo", Utils.dateToSQLiteString(p.activeTo));
        values.put("lat", p.lat);
        values.put("lng", p.lng);
        // district is optional and is left out when null. category is read without a check, so a
        // Promotion passed here needs a non-null category.
        if (p.district != null)
            values.put("district", p.district.id);
        values.put("category", p.category.id);
        values.put("slug", p.slug);
        values.put("version", p.version);


        db.replace(PROMOTIONS_TABLE_NAME, null, values);

        db.close();
    }

    @Override
    public void remove(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(PROMOTIONS_TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    @Override
    public Promotion get(int id) {
        SQLiteDatabase db = getReadableDatabase();

        // An id with no row returns null; when several rows match, the last one read is returned.
        Cursor cursor = db.query(PROMOTIONS_TABLE_NAME,
                new String[]{"id", "name", "logo", "adSrc", "onlineCoupon", "shop", "description",
                "urlAddress", "activeFrom", "activeTo", "lat", "lng", "district", "category", "slug", "version"},
                "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        cursor.moveToFirst();

        Promotion p = null;

        while (!cursor.isAfterLast()) {
            p = get(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        db.close();

        return p;
    }

    private Promotion get(Cursor cursor) {
        Promotion p = new Promotion();
        p.id = cursor.getInt(0);
        p.name = cursor.getString(1);
        p.logo = cursor.getString(2);
        p.adSrc = cursor.getString(3);
        // Booleans put into ContentValues are stored as integers, so any value above zero reads
        // back as true.
        p.onlineCoupon = cursor.getInt(4) > 0;
        p.shop = cursor.getInt(5) > 0;
        p.description = cursor.getString(6);
        p.urlAddress = cursor.getString(7);
        // A date that fails to parse is only logged. The field keeps the value the new Promotion
        // started with, and the rest of the row still loads.
        try {
            p.activeFrom = Utils.sqliteStringToDate(cursor.getString(8));
        } catch (ParseException e) {
            Utils.LogE("PromotionsDb", "get() activeFrom ParseException");
        }
        try {
            p.activeTo = Utils.sqliteStringToDate(cursor.getString(9));
        } catch (ParseException e) {
            Utils.LogE("PromotionsDb", "get() activeTo ParseException");
        }
        p.lat = cursor.getString(10);
        p.lng = cursor.getString(11);
        // Linked ids are resolved with one extra lookup each per row; an id with no matching row
        // gives a null district or category.
        int did = cursor.getInt(12);
        p.district = new DistrictDb(ctx).get(did);
        int pcid = cursor.getInt(13);
        p.category = new PromotionCategoryDb(ctx).get(pcid);
        p.slug = cursor.getString(14);
        p.version = cursor.getInt(15);

        return p;
    }

    public void getAll() {
        promotionList.clear();

        SQLiteDatabase db = getReadableDatabase();

        // No order is requested here, unlike the partners list, so rows come back in whatever
        // order SQLite returns them.
        Cursor cursor = db.query(PROMOTIONS_TABLE_NAME,
                new String[]{"id", "name", "logo", "adSrc", "onlineCoupon", "shop", "description",
                "urlAddress", "activeFrom", "activeTo", "lat", "lng", "district", "category", "slug", "version"},
                null,
                null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            promotionList.add(get(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        db.close();

    }

    public void getFiltered(District district, PromotionCategory category) {
        // With both filters null the call falls through to getAll, which keeps the WHERE clause
        // from being empty.
        if (district == null && category == null) {
            getAll();
            return;
        }

        promotionList.clear();

        SQLiteDatabase db = getReadableDatabase();

        String query = "SELECT *\n" +
                "FROM Promotions\n" +
                "WHERE %s";

        // Set filters are joined with AND, so district id 2 and category id 7 give WHERE district
        // = 2 AND category = 7. SELECT * relies on the table's column order matching the indexes
        // read in get(Cursor).
        String where = "";

        if (district != null) {
            if (where.length() > 0) {
                where += " AND ";
            }
            where += "district = " + district.id;
        }

        if (category != null) {
            if (where.length() > 0) {
                where += " AND ";
            }
            where += "category = " + category.id;
        }

        Cursor cursor = db.rawQuery(String.format(query, where), null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            promotionList.add(get(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        db.close();
    }
}
