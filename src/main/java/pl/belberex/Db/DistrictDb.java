/*
 * Stores District rows in the Districts table and reads them back, one by id or all at once. Each
 * public method opens the shared database, runs one statement or query and closes it again; both
 * reads map rows through the private cursor reader.
 */
package pl.belberex.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.belberex.Data.District;

public class DistrictDb extends DbHelper<District> {

	public DistrictDb(Context context) {
		super(context);
	}

	@Override
	public void addOrReplace(District d) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
        // The id goes in as a string, but the INTEGER PRIMARY KEY column converts it to an
        // integer; replace deletes any row with the same id first, so saving id 5 twice leaves one
        // row.
        values.put("id", "" + d.id);
		values.put("city", d.city);
		values.put("slug", d.slug);
		values.put("nazwa", d.nazwa);
		values.put("version", d.version);

		db.replace(DISTRICTS_TABLE_NAME, null, values);
		db.close();
	}

	@Override
	public void remove(int id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(DISTRICTS_TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
		db.close();
	}

	@Override
	public District get(int id) {
		SQLiteDatabase db = getReadableDatabase();
		// Returns null when no row has this id; the primary key allows at most one match.
		Cursor cursor = db.query(DISTRICTS_TABLE_NAME, new String[] {"id","city","slug","nazwa","version"},  "id = ?", new String[] {String.valueOf(id)}, null, null, null);
		cursor.moveToFirst();
		District district = null;
		while (!cursor.isAfterLast()) {
			district = get(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return district;
	}

	/**
	 * Indices 0 to 4 must follow the projection order id, city, slug, nazwa, version used by both
	 * queries.
	 */
	private District get(Cursor cursor) {
		District district = new District();
		district.id = cursor.getInt(0);
		district.city = cursor.getString(1);
		district.slug = cursor.getString(2);
		district.nazwa = cursor.getString(3);
		district.version = cursor.getInt(4);
		return district;
	}

	public List<District> getAll() {
		SQLiteDatabase db = getReadableDatabase();
		// Without ORDER BY the order is whatever SQLite returns; an empty table yields an empty
		// list.
		Cursor cursor = db.query(DISTRICTS_TABLE_NAME, new String[]{"id", "city", "slug", "nazwa", "version"}, null, null, null, null, null);
		cursor.moveToFirst();
		List<District> districtList = new ArrayList<>();
		while (!cursor.isAfterLast()) {
			districtList.add(get(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return districtList;
	}

}
