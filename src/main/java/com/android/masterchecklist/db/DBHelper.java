/*
 * Keeps one SQLiteOpenHelper for the whole process and offers thin insert, select and delete calls
 * over it. Get it through getInstance: the first call fixes the application context, and later
 * calls reuse that helper whatever context they pass. The Favorite table is made in onCreate,
 * which SQLite runs only when the database file does not yet exist.
 */
package com.android.masterchecklist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.masterchecklist.db.DatabaseInfo.FavoriteColumns;

/**
 * One open helper for the whole process. It creates the Favorite table and runs the queries that
 * DBDataManager builds.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "masterchecklist.db";
	private static final int DATABASE_VERSION = 1;

	private static DBHelper dbHelper;

	private DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DBHelper getInstance(Context context) {
		if (dbHelper == null) {
			// The application context is kept so that the static helper never holds an activity
			// alive.
			dbHelper = new DBHelper(context.getApplicationContext());
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _ID is the row key. COLUMN_ID holds the item's own id as text with no unique constraint,
		// so the same item can be stored in several rows.
		db.execSQL("CREATE TABLE " + DatabaseInfo.FAVORITE_TABLE + " ("
				+ FavoriteColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ FavoriteColumns.COLUMN_ID + " TEXT, "
				+ FavoriteColumns.COLUMN_FILENAME + " TEXT, "
				+ FavoriteColumns.COLUMN_PREVIEW + " TEXT, "
				+ FavoriteColumns.COLUMN_CATEGORYNAME + " TEXT, "
				+ FavoriteColumns.COLUMN_VIEW + " TEXT, "
				+ FavoriteColumns.COLUMN_DOWNLOAD + " TEXT, "
				+ FavoriteColumns.COLUMN_VOTETIMES + " TEXT, "
				+ FavoriteColumns.COLUMN_VOTE + " TEXT, "
				+ FavoriteColumns.COLUMN_URL + " TEXT, "
				+ FavoriteColumns.COLUMN_TIME + " TEXT)");
	}

	/**
	 * There is only the first version of the schema, so there is nothing to upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor select(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		return getReadableDatabase().query(table, columns, selection,
				selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * A null whereClause deletes every row. The return value is the number of rows removed.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}
}
