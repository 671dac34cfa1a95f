/*
 * Base for the per-table helpers: every subclass opens the same SQLite database, named and
 * versioned by Config, so whichever opens it first creates the whole schema. It holds the CREATE
 * statements for all eight tables, declares the add, get and remove contract each subclass
 * implements for its own type, and offers a shared query for the highest stored version in a
 * table. Related objects such as district, category and partner type are kept as integer id
 * columns rather than nested rows.
 */
package pl.belberex.Db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import pl.belberex.Other.Config;

public abstract class DbHelper<T> extends SQLiteOpenHelper {


	/**
	 * Passing the same name and version in every subclass is what lets separate helper instances
	 * read and write one shared database file.
	 */
	public DbHelper(Context context) {
		super(context, Config.DATABASE_NAME, null, Config.DATABASE_VERSION);
	}

    /**
     * Event rows; district holds only the District id, categories live in EventEventCategory, and
     * payment is stored as an integer 0 or 1.
     */
    public static final String EVENTS_TABLE_NAME = "Events";
    private static final String EVENTS_SQL_CREATE = "CREATE  TABLE \"" + EVENTS_TABLE_NAME + "\" (" +
            "\"id\" INTEGER PRIMARY KEY  NOT NULL ," +
            " \"name\" TEXT," +
            " \"full_desc\" TEXT," +
            " \"dateTime\" DATETIME," +
            " \"poster\" TEXT," +
            " \"event_location\" TEXT," +
            " \"address\" TEXT," +
            " \"slug\" TEXT," +
            " \"lat\" TEXT," +
            " \"lng\" TEXT," +
            " \"payment\" BOOL," +
            " \"district\" INTEGER," +
            " \"version\" INTEGER" +
            ");";

	/**
	 * Promotion rows; district and category hold only the ids of the related rows.
	 */
	public static final String PROMOTIONS_TABLE_NAME = "Promotions";
	private static final String PROMOTIONS_SQL_CREATE = "CREATE  TABLE \"" + PROMOTIONS_TABLE_NAME + "\" (" +
            "\"id\" INTEGER PRIMARY KEY  NOT NULL ," +
            " \"name\" TEXT," +
            " \"logo\" TEXT," +
            " \"adSrc\" TEXT," +
            " \"onlineCoupon\" BOOL," +
            " \"shop\" BOOL," +
            " \"description\" TEXT," +
            " \"urlAddress\" TEXT," +
            " \"activeFrom\" DATETIME," +
            " \"activeTo\" DATETIME," +
            " \"lat\" TEXT," +
            " \"lng\" TEXT," +
            " \"district\" INTEGER," +
            " \"category\" INTEGER," +
            " \"slug\" TEXT," +
            " \"version\" INTEGER" +
            ")";

	/**
	 * Partner rows; district and partner_type hold ids only.
	 */
	public static final String PARTNERS_TABLE_NAME = "Partners";
	private static final String PARTNERS_SQL_CREATE = "CREATE TABLE \"" + PARTNERS_TABLE_NAME + "\" (" +
            "\"id\" INTEGER PRIMARY KEY  NOT NULL ," +
            " \"district\" INTEGER," +
            " \"name\" TEXT," +
            " \"street\" TEXT," +
			" \"lat\" TEXT," +
			" \"lng\" TEXT," +
            " \"city\" TEXT," +
            " \"partner_type\" INTEGER," +
			" \"slug\" TEXT," +
            " \"logo\" TEXT," +
            " \"specialOffer\" TEXT," +
			" \"description\" TEXT," +
			" \"version\" INTEGER" +
			");";

	/**
	 * Link table between events and event categories; the composite primary key allows each
	 * event-category pair once, while one event may have many rows.
	 */
	public static final String EVENT_EVENT_CATEGORY_TABLE_NAME = "EventEventCategory";
	private static final String EVENT_EVENT_CATEGORY_SQL_CREATE = "CREATE TABLE \"" + EVENT_EVENT_CATEGORY_TABLE_NAME + "\" (" +
			"\"ID_EVENT\" INTEGER NOT NULL ," +
			" \"ID_EVENT_CATEGORY\" INTEGER NOT NULL ," +
			" PRIMARY KEY (\"ID_EVENT\", \"ID_EVENT_CATEGORY\")" +
			");";

	public static final String PROMOTION_CATEGORIES_TABLE_NAME = "PromotionCategories";
	private static final String PROMOTION_CATEGORIES_SQL_CREATE = "CREATE TABLE \"" + PROMOTION_CATEGORIES_TABLE_NAME + "\" (" +
			"\"id\" INTEGER PRIMARY KEY  NOT NULL ," +
			" \"nazwa\" TEXT," +
			" \"slug\" TEXT," +
			" \"version\" INTEGER" +
			");";

	public static final String PARTNER_TYPES_TABLE_NAME = "PartnerTypes";
	private static final String PARTNER_TYPES_SQL_CREATE = "CREATE TABLE \"" + PARTNER_TYPES_TABLE_NAME + "\" (" +
			"\"id\" INTEGER PRIMARY KEY  NOT NULL ," +
			" \"typ\" TEXT," +
			" \"slug\" TEXT," +
			" \"version\" INTEGER" +
			");";

	public static final String EVENT_CATEGORIES_TABLE_NAME = "EventCategories";
	private static final String EVENT_CATEGORIES_SQL_CREATE = "CREATE TABLE \"" + EVENT_CATEGORIES_TABLE_NAME + "\" (" +
			"\"id\" INTEGER PRIMARY KEY  NOT NULL ," +
			" \"nazwa\" TEXT," +
			" \"slug\" TEXT," +
			" \"version\" INTEGER" +
			");";

	public static final String DISTRICTS_TABLE_NAME = "Districts";
	private static final String DISTRICTS_SQL_CREATE = "CREATE TABLE \"" + DISTRICTS_TABLE_NAME + "\" (" +
			"\"id\" INTEGER PRIMARY KEY  NOT NULL ," +
			" \"city\" TEXT," +
			" \"slug\" TEXT," +
			" \"nazwa\" TEXT," +
			" \"version\" INTEGER" +
			");";

	/**
	 * Runs only when the database file does not exist yet; all eight tables are created together,
	 * so any helper can use any table afterwards, such as the join between EventEventCategory and
	 * EventCategories.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(PARTNERS_SQL_CREATE);
		db.execSQL(DISTRICTS_SQL_CREATE);
		db.execSQL(EVENT_CATEGORIES_SQL_CREATE);
		db.execSQL(PARTNER_TYPES_SQL_CREATE);
		db.execSQL(EVENTS_SQL_CREATE);
		db.execSQL(EVENT_EVENT_CATEGORY_SQL_CREATE);
		db.execSQL(PROMOTIONS_SQL_CREATE);
		db.execSQL(PROMOTION_CATEGORIES_SQL_CREATE);
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Przy nowej wersji bazy danych zmiany są wprowadzane tu:
    }

	public abstract void addOrReplace(T t);

	public abstract T get(int id);

	public abstract void remove(int id);

	/**
	 * Returns the largest version in the given table, or 0 when the name is null or empty or the
	 * table has no rows; for stored versions 3, 7 and 5 it returns 7. The name is concatenated
	 * into the SQL, so it must be one of the table name constants.
	 */
	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public int getLastVersion (String tableName) {

		int version = 0;

		if (!TextUtils.isEmpty(tableName)) {

			SQLiteDatabase db = getReadableDatabase();

			Cursor cursor = db.rawQuery("SELECT version FROM " + tableName + " ORDER BY version DESC LIMIT 1;", null);

			cursor.moveToFirst();
			// LIMIT 1 means this body runs at most once; on an empty table moveToFirst fails,
			// isAfterLast is already true and version stays 0.
			while (!cursor.isAfterLast()) {

				version = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		}

		return version;
	}
}
