/*
 * Looks up download rows through a static handle to the push database. init must run before
 * getTask, because the handle stays null until then.
 */
package com.talvetro.push.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.push.db.PushHelper;

/**
 * Looks up download tasks in the download table (subject, state) of the push database.
 */
public class Downloader {
	private static SQLiteDatabase db;

	public static void init(Context context) {
		// Reuses the PushHelper singleton's connection, the same one its DAOs use.
		db = PushHelper.getInstance(context).getWritableDatabase();
	}

	/**
	 * The first task with this subject, or null when there is none.
	 */
	public static DownloadTask getTask(String subject) {
		Cursor cursor = db.query("download", new String[] {"state"}, "subject=?", new String[] {subject}, null, null, null);
		DownloadTask task = null;
		// If a subject appears more than once, only the first row the cursor returns is used.
		if (cursor.moveToFirst()) {
			task = new DownloadTask();
			task.subject = subject;
			task.state = cursor.getInt(0);
		}
		cursor.close();
		return task;
	}
}
