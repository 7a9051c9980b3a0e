package com.android.masterchecklist.db;

import android.provider.BaseColumns;

/**
 * This class contains the database info for the favorites table.
 * 
 */
public class DatabaseInfo {
	/**
	 * This interface extends from BaseColumns for table columns creation.
	 * Regular columns name can set via this interface.
	 */
	public interface FavoriteColumns extends BaseColumns {
		/**
		 * Holds the item's own id as text, separate from BaseColumns._ID. Favorites are looked up
		 * and deleted by this column.
		 */
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_FILENAME = "filename";
		public static final String COLUMN_PREVIEW = "preview";
		public static final String COLUMN_CATEGORYNAME = "categoryname";
		public static final String COLUMN_VIEW = "view";
		public static final String COLUMN_DOWNLOAD = "download";
		public static final String COLUMN_VOTETIMES = "votetimes";
		public static final String COLUMN_VOTE = "vote";
		public static final String COLUMN_URL = "url";
		public static final String COLUMN_TIME = "time";
	}

	/*
	 * All table name.
	 */
	public static final String FAVORITE_TABLE = "Favorite";

}
