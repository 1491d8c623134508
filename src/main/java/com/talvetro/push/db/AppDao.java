/*
 * Reads the app table through the connection inherited from BaseDao. Both queries match app_id as
 * a bound argument, so the id is never spliced into the SQL text.
 */
package com.talvetro.push.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A row in the app table marks that app as installed, with the time it was last played.
 */
public class AppDao extends BaseDao {

	public AppDao(SQLiteDatabase db) {
		super(db);
	}

	@Override
	protected String getTableName() {
		return "app";
	}

	/**
	 * In milliseconds; 0 when the app has no row.
	 */
	public long getLastPlayTime(String appId) {
		Cursor cursor = db.query(getTableName(), new String[] {"last_play_time"}, "app_id=?", new String[] {appId}, null, null, null);
		long time = 0;
		// If several rows share this app_id, only the first one the cursor returns is used. The
		// cursor is closed before the value is returned.
		if (cursor.moveToFirst())
			time = cursor.getLong(0);
		cursor.close();
		return time;
	}

	public boolean hasApp(String appId) {
		Cursor cursor = db.query(getTableName(), new String[] {"app_id"}, "app_id=?", new String[] {appId}, null, null, null);
		// getCount counts every row with this id, so duplicate rows still give true.
		boolean has = cursor.getCount() > 0;
		cursor.close();
		return has;
	}
}
