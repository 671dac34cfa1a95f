/*
 * Keeps partners in the partners table and loads them into the public partnerList field. getAll
 * and getFiltered clear and refill that field instead of returning a list, so callers read
 * partnerList after calling one of them. Each row is turned into a Partner by get(Cursor), which
 * also looks up the linked district and partner type through new DistrictDb and PartnerTypesDb
 * instances built from the stored context. Every method opens its own connection and closes it
 * before returning.
 */
package pl.belberex.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.belberex.Data.District;
import pl.belberex.Data.Partner;
import pl.belberex.Data.PartnerType;

public class PartnersDb extends DbHelper<Partner> {

    /**
     * Holds the result of the last getAll or getFiltered call and starts out empty.
     */
    public List<Partner> partnerList;
    /**
     * Kept so get(Cursor) can create the helpers that load the linked district and partner type.
     */
    private Context ctx;

    public PartnersDb(Context context) {
        super(context);
        partnerList = new ArrayList<Partner>();
        this.ctx = context;
    }

    @Override
    public void addOrReplace(Partner p) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", "" + p.id);
        // Only the ids of the district and partner type are stored. When either object is null its
        // column is left out of the values, so replace writes the row without it.
        if (p.district != null)
            values.put("district", "" + p.district.id);
        values.put("name", p.name);
        values.put("street", p.street);
        values.put("lat", p.lat);
        values.put("lng", p.lng);
        values.put("city", p.city);
        if (p.partner_type != null)
            values.put("partner_type", "" + p.partner_type.id);
        values.put("slug", p.slug);
        values.put("logo", p.logo);
        values.put("specialOffer", p.specialOffer);
        values.put("description", p.description);
        values.put("version", "" + p.version);

        db.replace(PARTNERS_TABLE_NAME, null, values);

        db.close();
    }

    @Override
    public void remove(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(PARTNERS_TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * With no matching row the loop never runs and null is returned; if several rows match, the
     * last one read wins.
     */
    @Override
    public Partner get(int id) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(PARTNERS_TABLE_NAME,
                new String[]{"id", "district", "name", "street", "lat", "lng", "city", "partner_type",
                "slug", "logo", "specialOffer", "description", "version"},
                "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        cursor.moveToFirst();

        Partner p = null;

        while (!cursor.isAfterLast()) {
            p = get(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        db.close();

        return p;
    }

    /**
     * Column indexes 0 to 12 follow the projection in get(int) and getAll. getFiltered uses SELECT
     * *, so the table's own column order must match this same order. Each row costs two more
     * lookups, one per linked record, and a linked id with no row gives a null district or partner
     * type.
     */
    private Partner get(Cursor cursor) {
        Partner p = new Partner();
        p.id = cursor.getInt(0);
        int did = cursor.getInt(1);
        p.district = new DistrictDb(ctx).get(did);
        p.name = cursor.getString(2);
        p.street = cursor.getString(3);
        p.lat = cursor.getString(4);
        p.lng = cursor.getString(5);
        p.city = cursor.getString(6);
        int pid = cursor.getInt(7);
        p.partner_type = new PartnerTypesDb(ctx).get(pid);
        p.slug = cursor.getString(8);
        p.logo = cursor.getString(9);
        p.specialOffer = cursor.getString(10);
        p.description = cursor.getString(11);
        p.version = cursor.getInt(12);

        return p;
    }

    public void getAll() {
        partnerList.clear();

        SQLiteDatabase db = getReadableDatabase();

        // Ordering by RANDOM() gives the list a different order on each call.
        Cursor cursor = db.query(PARTNERS_TABLE_NAME,
                new String[]{"id", "district", "name", "street", "lat", "lng", "city", "partner_type",
                "slug", "logo", "specialOffer", "description", "version"},
                null,
                null, null, null, "RANDOM()");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            partnerList.add(get(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        db.close();

    }

    public void getFiltered(District district, PartnerType type) {
        // With neither filter set the method is just getAll, so the WHERE clause built below is
        // never empty.
        if (district == null && type == null) {
            getAll();
            return;
        }

        partnerList.clear();

        SQLiteDatabase db = getReadableDatabase();

        String query = "SELECT *\n" +
                "FROM Partners\n" +
                "WHERE %s ORDER BY RANDOM()";

        // Each set filter appends its condition, joined by AND. For district id 3 and type id 5
        // the query ends in WHERE district = 3 AND partner_type = 5 ORDER BY RANDOM().
        String where = "";

        if (district != null) {
            if (where.length() > 0) {
                where += " AND ";
            }
            where += "district = " + district.id;
        }

        if (type != null) {
            if (where.length() > 0) {
                where += " AND ";
            }
            where += "partner_type = " + type.id;
        }

        Cursor cursor = db.rawQuery(String.format(query, where), null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            partnerList.add(get(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        db.close();
    }
}
