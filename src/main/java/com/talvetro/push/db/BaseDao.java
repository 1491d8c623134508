/*
 * Base for the push DAOs: it keeps the database handle the caller passes in, and each subclass
 * supplies the name of its table.
 */
package com.talvetro.push.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {
	protected SQLiteDatabase db;

	public BaseDao(SQLiteDatabase db) {
		this.db = db;
	}

	protected abstract String getTableName();
}
