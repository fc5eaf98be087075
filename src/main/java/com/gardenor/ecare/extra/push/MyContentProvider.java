/*
 * Exposes eight SQLite tables of push.db through a content provider, mapping each URI path to the
 * table of the same name. onCreate opens one writable database from the shared helper. Every
 * query, insert, bulkInsert, delete and update call resolves its URI with the static matcher, then
 * runs the matching SQLite call on that database. Writes to every table but kickuser notify
 * observers of the root MSG_URI, so one observer there hears about changes in any of the seven
 * other tables. An unmatched URI touches nothing: query returns null, delete and bulkInsert return
 * 0, and insert returns its argument.
 */
package com.gardenor.ecare.extra.push;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MyContentProvider extends ContentProvider {
	
	/**
	 * MSG_URI has an empty path and is never registered with the matcher, so operations on it fall
	 * to the default branch; it serves only as the URI that change notifications are sent to.
	 */
	public static final Uri MSG_URI = Uri.parse("content://com.gardenor.ecare.extra.old.push.MyContentProvider/");
	public static final Uri AUTHPASS_URI = Uri.parse("content://com.gardenor.ecare.extra.old.push.MyContentProvider/authpass");
	public static final Uri AUTHPHONE_URI = Uri.parse("content://com.gardenor.ecare.extra.old.push.MyContentProvider/authphone");
	public static final Uri OWNERCHANGE_URI = Uri.parse("content://com.gardenor.ecare.extra.old.push.MyContentProvider/ownerchange");
	public static final Uri KICKUSER_URI = Uri.parse("content://com.gardenor.ecare.extra.old.push.MyContentProvider/kickuser");
	public static final Uri ISCHAGER_URI = Uri.parse("content://com.gardenor.ecare.extra.old.push.MyContentProvider/ischager");
	public static final Uri ISLOWBAT_URI = Uri.parse("content://com.gardenor.ecare.extra.old.push.MyContentProvider/islowbat");
	public static final Uri PUSHFENCING_URI = Uri.parse("content://com.gardenor.ecare.extra.old.push.MyContentProvider/pushfencing");
	public static final Uri SOSMSG_URI = Uri.parse("content://com.gardenor.ecare.extra.old.push.MyContentProvider/sosmsg");
	
	private SQLiteDatabase db;
	
	/**
	 * Codes only need to be distinct and agree with the switch cases; kickuser has 8 though it is
	 * added fourth. A new table needs a code and a case in all five switches, and delete and
	 * update notify only for codes 1 to 7, so that range would need widening too.
	 */
	private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI("com.gardenor.ecare.extra.old.push.MyContentProvider", "authpass", 1);
		matcher.addURI("com.gardenor.ecare.extra.old.push.MyContentProvider", "authphone", 2);
		matcher.addURI("com.gardenor.ecare.extra.old.push.MyContentProvider", "ownerchange", 3);
		matcher.addURI("com.gardenor.ecare.extra.old.push.MyContentProvider", "kickuser", 8);
		matcher.addURI("com.gardenor.ecare.extra.old.push.MyContentProvider", "ischager", 4);
		matcher.addURI("com.gardenor.ecare.extra.old.push.MyContentProvider", "islowbat", 5);
		matcher.addURI("com.gardenor.ecare.extra.old.push.MyContentProvider", "pushfencing", 6);
		matcher.addURI("com.gardenor.ecare.extra.old.push.MyContentProvider", "sosmsg", 7);
	}
	
	@Override
	public boolean onCreate() {
		// getWritableDatabase runs the helper's onCreate or onUpgrade when needed, so the tables
		// exist before any request reaches this provider.
		db=MySqlitOpenHelper.getInstance(getContext()).getWritableDatabase();
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Stays null for an unmatched URI, so callers must check the result before use.
		Cursor cursor = null;
		int code = matcher.match(uri);
		switch (code) {
		case 1:
			// No GROUP BY or HAVING is used; projection, selection, arguments and order pass
			// straight to SQLite, so a null projection returns all columns.
			cursor = db.query("authpass", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 2:
			cursor = db.query("authphone", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 3:
			cursor = db.query("ownerchange", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 8:
			cursor = db.query("kickuser", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 4:
			cursor = db.query("ischager", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 5:
			cursor = db.query("islowbat", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 6:
			cursor = db.query("pushfencing", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 7:
			cursor = db.query("sosmsg", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		default:
			break;
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = matcher.match(uri);
		switch (code) {
		case 1:
			db.insert("authpass", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 2:
			db.insert("authphone", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 3:
			db.insert("ownerchange", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 8:
			// kickuser rows are written without any change notification.
			db.insert("kickuser", "", values);
			break;
		case 4:
			db.insert("ischager", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 5:
			db.insert("islowbat", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 6:
			db.insert("pushfencing", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;
		case 7:
			db.insert("sosmsg", "", values);
			getContext().getContentResolver().notifyChange(MSG_URI, null);
			break;

		default:
			break;
		}
		
		
		// Returns the URI it was given, not one naming the new row, whether or not a row was
		// inserted.
		return uri;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int ret = 0;
		String tableName = null;
		int code = matcher.match(uri);

		switch (code) {
		case 1:
			tableName = "authpass";
			break;
		case 2:
			tableName = "authphone";
			break;
		case 3:
			tableName = "ownerchange";
			break;
		case 8:
			tableName = "kickuser";
			break;
		case 4:
			tableName = "ischager";
			break;
		case 5:
			tableName = "islowbat";
			break;
		case 6:
			tableName = "pushfencing";
			break;
		case 7:
			tableName = "sosmsg";
			break;
		default:
			break;
		}

		if (tableName != null) {
			// All rows go in one transaction: if any insert returns -1, the early return skips
			// setTransactionSuccessful and the notification, and endTransaction in finally rolls
			// every row back; three values with the second failing return 0 and leave no rows.
			db.beginTransaction();
			try {
				for (ContentValues value : values) {
					if (db.insert(tableName, "", value) < 0) {
						return 0;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// On success the count is the array length, e.g. 3 for three values; an empty array
			// commits nothing, returns 0 and still notifies.
			ret = values.length;
			// As in insert, kickuser sends no notification; the others notify once the rows are in.
			if (code != 8) {
				getContext().getContentResolver().notifyChange(MSG_URI, null);
			}
		}
		// An unmatched URI leaves tableName null and returns 0 without touching the database.
		return ret;

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		int code = matcher.match(uri);
		switch (code) {
		case 1:
			// The selection passes through unchanged, so a null selection deletes every row of the
			// table.
			count = db.delete("authpass", selection, selectionArgs);
			break;
		case 2:
			count = db.delete("authphone", selection, selectionArgs);
			break;
		case 3:
			count = db.delete("ownerchange", selection, selectionArgs);
			break;
		case 8:
			count = db.delete("kickuser", selection, selectionArgs);
			break;
		case 4:
			count = db.delete("ischager", selection, selectionArgs);
			break;
		case 5:
			count = db.delete("islowbat", selection, selectionArgs);
			break;
		case 6:
			count = db.delete("pushfencing", selection, selectionArgs);
			break;
		case 7:
			count = db.delete("sosmsg", selection, selectionArgs);
			break;

		default:
			break;
		}
		// Returns the number of rows deleted, 0 for an unmatched URI. Like insert, every table but
		// kickuser notifies MSG_URI.
		if (code >= 1 && code <= 7) {
			getContext().getContentResolver().notifyChange(MSG_URI, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int code = matcher.match(uri);
		switch (code) {
		case 1:
			db.update("authpass", values, selection, selectionArgs);
			break;
		case 2:
			db.update("authphone", values, selection, selectionArgs);
			break;
		case 3:
			db.update("ownerchange", values, selection, selectionArgs);
			break;
		case 8:
			db.update("kickuser", values, selection, selectionArgs);
			break;
		case 4:
			db.update("ischager", values, selection, selectionArgs);
			break;
		case 5:
			db.update("islowbat", values, selection, selectionArgs);
			break;
		case 6:
			db.update("pushfencing", values, selection, selectionArgs);
			break;
		case 7:
			db.update("sosmsg", values, selection, selectionArgs);
			break;

		default:
			break;
		}
		// Always returns 0, whatever the update changed. Like insert, every table but kickuser
		// notifies MSG_URI.
		if (code >= 1 && code <= 7) {
			getContext().getContentResolver().notifyChange(MSG_URI, null);
		}
		return 0;
	}

}
