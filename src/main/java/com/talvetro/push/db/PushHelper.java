/*
 * Keeps one helper per process, built from the application context so that no activity is held.
 * Its constructor opens the writable database at once and hands that single handle to the three
 * DAOs, so they all share one connection. The tables are created by onCreate the first time the
 * file is opened.
 */
package com.talvetro.push.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the push database file push.db: the msg, config, app and download tables, and one DAO of
 * each kind on it.
 */
public class PushHelper extends SQLiteOpenHelper {
	private static PushHelper instance;
	private final ConfigDao configDao;
	private final AppDao appDao;
	private final MessageDao messageDao;

	private PushHelper(Context context) {
		super(context, "push.db", null, 1);
		// Opening here creates push.db and runs onCreate when the file is new, so the tables exist
		// before any DAO can query them.
		SQLiteDatabase db = getWritableDatabase();
		configDao = new ConfigDao(db);
		appDao = new AppDao(db);
		messageDao = new MessageDao(db);
	}

	/**
	 * synchronized so that two threads calling at once cannot each build a helper.
	 */
	public static synchronized PushHelper getInstance(Context context) {
		if (instance == null)
			instance = new PushHelper(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MessageDao.createTableSql());
		// Every numeric column defaults to 0, so a row inserted without that column reads back 0.
		db.execSQL("CREATE TABLE IF NOT EXISTS config (app_id TEXT, tag TEXT, max INTEGER DEFAULT 0, notice_return INTEGER DEFAULT 0, is_start INTEGER DEFAULT 0);");
		db.execSQL("CREATE TABLE IF NOT EXISTS app (app_id TEXT, last_play_time BIGINT DEFAULT 0);");
		// No DAO is built for this table; Downloader queries it directly.
		db.execSQL("CREATE TABLE IF NOT EXISTS download (subject TEXT, state INTEGER DEFAULT 0);");
	}

	// Only version 1 exists, so there is nothing to upgrade from.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ConfigDao getConfigDao() {
		return configDao;
	}

	public AppDao getAppDao() {
		return appDao;
	}

	public MessageDao getMessageDao() {
		return messageDao;
	}
}
