/*
 * Stores MasterItem records in the Favorite table and reads them back, going through the DBHelper
 * singleton for every insert, select and delete. Items are matched on their id column, and every
 * field is read back with getString. All methods except isDataAvailable are static synchronized,
 * so calls from different threads run one at a time on the class lock. The add, delete and lookup
 * methods catch failures and report them as false; the two whole-table reads let exceptions
 * propagate.
 */
package com.android.masterchecklist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.masterchecklist.model.MasterItem;

import java.util.ArrayList;

public class DBDataManager {

	public static synchronized boolean addFavoriteItem(Context context,
			MasterItem item) {
		boolean res = false;
		try {
			ContentValues values = new ContentValues();
			values.put(DatabaseInfo.FavoriteColumns.COLUMN_ID, item.getId());
			values.put(DatabaseInfo.FavoriteColumns.COLUMN_FILENAME,
					item.getFilename());
			values.put(DatabaseInfo.FavoriteColumns.COLUMN_PREVIEW,
					item.getPreview());
			values.put(DatabaseInfo.FavoriteColumns.COLUMN_CATEGORYNAME,
					item.getCategoryname());
			values.put(DatabaseInfo.FavoriteColumns.COLUMN_VIEW,
					item.getView());
			values.put(DatabaseInfo.FavoriteColumns.COLUMN_DOWNLOAD,
					item.getDownload());
			values.put(DatabaseInfo.FavoriteColumns.COLUMN_VOTETIMES,
					item.getVotetimes());
			values.put(DatabaseInfo.FavoriteColumns.COLUMN_VOTE,
					item.getVote());
			values.put(DatabaseInfo.FavoriteColumns.COLUMN_URL,
					item.getUrl());
			values.put(DatabaseInfo.FavoriteColumns.COLUMN_TIME, item.getTime());

			// The insert's return value is treated as a row id, and only a value above zero counts
			// as success. Any exception, such as one caused by a null item, also gives false.
			long id = DBHelper.getInstance(context).insert(
					DatabaseInfo.FAVORITE_TABLE, values);
			if (id > 0)
				res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static synchronized ArrayList<MasterItem> getFavoriteItemsList(
			Context context) {
		// Stays null when the cursor is null or empty, so callers get null rather than an empty
		// list when no favourites are stored.
		ArrayList<MasterItem> items = null;
		Cursor cus = DBHelper.getInstance(context).select(
				DatabaseInfo.FAVORITE_TABLE, null, null, null, null, null, null);
		if (cus != null && cus.getCount() > 0) {
			cus.moveToFirst();
			items = new ArrayList<MasterItem>();
			// Reads exactly getCount rows, advancing after each one; with 3 rows the loop reads
			// positions 0, 1 and 2 and ends past the last. Column indexes are looked up again for
			// every row.
			for (int i = 0; i < cus.getCount(); i++) {
				MasterItem item = new MasterItem();
				item.setId(cus.getString(cus
						.getColumnIndex(DatabaseInfo.FavoriteColumns.COLUMN_ID)));
				item.setFilename(cus
						.getString(cus
								.getColumnIndex(DatabaseInfo.FavoriteColumns.COLUMN_FILENAME)));
				item.setPreview(cus
						.getString(cus
								.getColumnIndex(DatabaseInfo.FavoriteColumns.COLUMN_PREVIEW)));
				item.setCategoryname(cus
						.getString(cus
								.getColumnIndex(DatabaseInfo.FavoriteColumns.COLUMN_CATEGORYNAME)));
				item.setView(cus.getString(cus
						.getColumnIndex(DatabaseInfo.FavoriteColumns.COLUMN_VIEW)));
				item.setDownload(cus
						.getString(cus
								.getColumnIndex(DatabaseInfo.FavoriteColumns.COLUMN_DOWNLOAD)));
				item.setVotetimes(cus
						.getString(cus
								.getColumnIndex(DatabaseInfo.FavoriteColumns.COLUMN_VOTETIMES)));
				item.setVote(cus.getString(cus
						.getColumnIndex(DatabaseInfo.FavoriteColumns.COLUMN_VOTE)));
				item.setTime(cus.getString(cus
						.getColumnIndex(DatabaseInfo.FavoriteColumns.COLUMN_TIME)));
				item.setUrl(cus.getString(cus
						.getColumnIndex(DatabaseInfo.FavoriteColumns.COLUMN_URL)));
				items.add(item);
				cus.moveToNext();
			}
		}
		// The cursor is closed on both the empty path and the filled path before the result is
		// returned.
		if (cus != null)
			cus.close();
		return items;
	}

	/**
	 * Delete a favorite item.
	 * 
	 * @param item
	 *            the item to delete
	 * 
	 * @return true if successful, false otherwise
	 */
	public static synchronized boolean deleteFavoriteItem(Context context,
			MasterItem item) {
		boolean res = false;
		try {
			// The id is bound as a selection argument rather than concatenated, so its characters
			// are matched literally. If several rows share this id, all of them are removed, and
			// the result is true when at least one was.
			String whereClause = DatabaseInfo.FavoriteColumns.COLUMN_ID + "=?";
			long count = DBHelper.getInstance(context).delete(
					DatabaseInfo.FAVORITE_TABLE, whereClause,
					new String[] { item.getId() });
			if (count > 0)
				res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static synchronized boolean isFavoriteItem(Context context,
			MasterItem item) {
		boolean res = false;
		try {
			String whereClause = DatabaseInfo.FavoriteColumns.COLUMN_ID + "=?";
			Cursor cursor = DBHelper.getInstance(context).select(
					DatabaseInfo.FAVORITE_TABLE, null, whereClause,
					new String[] { item.getId() }, null, null, null);
			if (cursor != null) {
				// Any matching row makes the item a favourite. A null cursor or a thrown exception
				// returns false, the same as no match.
				if (cursor.getCount() > 0) {
					res = true;
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static boolean isDataAvailable(Context context) {
		boolean isData = false;
		Cursor cus = DBHelper.getInstance(context).select(
				DatabaseInfo.FAVORITE_TABLE, null, null, null, null, null, null);
		// Every column of every row is selected only to test whether the count is above zero.
		if (cus != null && cus.getCount() > 0) {
			isData = true;
		}
		if (cus != null)
			cus.close();
		return isData;
	}

}
