/*
 * Opens a separate SQLite database for each user through OrmLite, holding one search_history
 * table. Both onCreate and onUpgrade attempt to create that table, and an SQLException is only
 * logged, so the helper still opens.
 */
package com.belnotor.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
	
	private static final String BASE_DB_NAME = "user_db_";
	private static final int DB_VERSION = 1;
	
	public DataBaseHelper(Context context, String userId) {
		// A user id of "42" gives "user_db_42", while a null or empty id shares "user_db_default".
		super(context, BASE_DB_NAME + (TextUtils.isEmpty(userId) ? "default" : userId), null,
				DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, SearchHistoryEntity.class);
		} catch (SQLException e) {
			Log.e("DataBaseHelper", "Unable to create databases", e);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Only table creation is attempted here; no existing table is dropped or altered.
			TableUtils.createTable(connectionSource, SearchHistoryEntity.class);
		} catch (SQLException e) {
			Log.e("DataBaseHelper", "Unable to upgrade databases", e);
		}

	}

	
}
