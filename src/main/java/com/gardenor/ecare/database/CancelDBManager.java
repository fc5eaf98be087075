/*
 * Keeps one result string per json and type pair in the cancel table, using a single writable
 * database opened through DBHelper when the object is built. addRecord inserts a row, or updates
 * the result when the pair already has one, and getResultRecord reads the result back. Both take
 * the shared ReentrantLock. hasRecord and updateRecord take no lock of their own; addRecord calls
 * them while holding it. getInstance creates the shared object lazily on first call, without
 * synchronization.
 */
package com.gardenor.ecare.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 单例模式
 * 
 */
public class CancelDBManager {

	private ReentrantLock mLock = new ReentrantLock();

	private DBHelper helper;
	private SQLiteDatabase mDb;
	
	public static CancelDBManager instance;

	public CancelDBManager(Context context) {
		helper = new DBHelper(context);
		mDb = helper.getWritableDatabase();
	}

	public static CancelDBManager getInstance(Context ctx) {
		if(instance ==null){
			instance = new CancelDBManager(ctx);
		}
		return instance;
	}

	public void addRecord(String json,String type, String result) {
		mLock.lock();
		try {
			if (null != mDb) {
				// An existing pair gets its result overwritten instead of a second row, so a pair
				// added only through this method keeps one row.
				if(hasRecord(json, type)){
					updateRecord(json, type, result);
				}else{
					String sql = "insert into cancel (json,type,result) values (?,?,?)";
					Object[] bindArgs = new Object[] { json, type, result };
					try {
						mDb.execSQL(sql, bindArgs);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Returns true when at least one row matches both the json and type columns, and false when
	 * none does.
	 */
	public boolean hasRecord(String json, String type) {
		boolean hasRecord = true;
		String querySQL = "select  * from cancel where json=? and type=?";
		Cursor cursor = mDb.rawQuery(querySQL, new String[] { json, type });
		if (null != cursor && cursor.getCount() > 0) {
			cursor.close();
		} else {
			cursor.close();
			hasRecord = false;
		}

		return hasRecord;
	}

	public void updateRecord(String json, String type, String result) {
		String sql = "update cancel set result=? where json=? and type=?";
		Object[] bindArgs = new Object[] { result, json, type };
		try {
			this.mDb.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getResultRecord(String json, String type) {
		mLock.lock();
		String result = null;
		try {
			String querySQL = "select * from cancel where json=? and type=?";
			Cursor cursor;
			cursor = mDb.rawQuery(querySQL, new String[] { json, type });
			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Index 3 is the result column in the cancel layout (_id, json, type, result).
					// The loop keeps the last matching row, and result stays null when nothing
					// matches.
					result = cursor.getString(3);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLock.unlock();
		return result;

	}
}
