package com.gardenor.ecare.database;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's simple databases: subclasses create their tables in onCreate and onUpgrade;
 * rows are found by the value of one column.
 */
public abstract class CommonDB extends SQLiteOpenHelper {

	protected CommonDB(Application application, String dbName, int version) {
		super(application, dbName, null, version);
	}

	/** All columns of the rows whose col equals val. */
	public Cursor queryAndAll(String table, String col, String val) {
		return getReadableDatabase().query(table, null, col + " = ?",
				new String[] { val }, null, null, null);
	}

	public void deleteAll(String table, String col, String val) {
		getWritableDatabase().delete(table, col + " = ?", new String[] { val });
	}

	/** Updates the rows whose keyCol equals the value's keyCol, or inserts one if there is none. */
	public void updateOrInsert(String table, ContentValues values, String keyCol) {
		SQLiteDatabase db = getWritableDatabase();
		if (db.update(table, values, keyCol + " = ?",
				new String[] { values.getAsString(keyCol) }) == 0) {
			db.insert(table, null, values);
		}
	}
}
