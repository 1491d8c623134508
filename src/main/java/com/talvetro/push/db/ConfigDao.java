/*
 * Looks up the settings for one app and tag in the config table and copies the selected columns
 * into a model Config.
 */
package com.talvetro.push.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.push.model.Config;

public class ConfigDao extends BaseDao {

	public ConfigDao(SQLiteDatabase db) {
		super(db);
	}

	@Override
	protected String getTableName() {
		return "config";
	}

	/**
	 * The first row with this app id and tag, or null when there is none.
	 */
	public Config getConfig(String appId, String tag) {
		Cursor cursor = db.query(getTableName(), new String[] {"tag", "max", "notice_return", "is_start"}, "app_id=? and tag=?", new String[] {appId, tag}, null, null, null);
		Config config = null;
		if (cursor.moveToFirst())
			config = new Config(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3));
		cursor.close();
		return config;
	}
}
