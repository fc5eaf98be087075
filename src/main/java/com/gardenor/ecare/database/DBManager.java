/*
 * Writes custody logs and per-terminal new-message flags through one writable connection to the
 * DBHelper database, opened in the constructor. getInstance lazily keeps one shared object. Each
 * write method runs inside a transaction, so a batch of logs, or a lookup followed by its insert
 * or update, commits together or not at all.
 */
package com.gardenor.ecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardenor.ecare.entity.CustodyLog;

import java.util.ArrayList;

public class DBManager {
	private static DBManager dBManager;
	private DBHelper helper;
	private SQLiteDatabase db;
	
	
	public static DBManager getInstance(Context context) {

		if (dBManager == null)
		{
			dBManager = new DBManager(context);
			
		}
		
		return dBManager;
	}


	public DBManager(Context context) {
		helper = new DBHelper(context);
		
		db = helper.getWritableDatabase();
	}
	/**存入托管日志
	 * @param loglist
	 */
	public void saveCustodyLogToDB(ArrayList<CustodyLog> loglist){
		db.beginTransaction();
		try {
			for (CustodyLog log : loglist) {

				// The null lets _id autoincrement. The seven values bind in custody_log column
				// order, so getTerminalname fills terminalidname.
				db.execSQL("INSERT INTO custody_log VALUES(null, ?, ?, ?,?, ?, ?, ?)",

				new Object[] {

				log.getContent(),

				log.getImei(),

				log.getUserterminalid(),
				
				log.getTerminalname(),
				
				log.getFencingname(),
				
				log.getTerminalid(),
				
				log.getTime()

				});

			}
			// Without this call endTransaction rolls back. An exception partway through the loop
			// skips it and discards every log in the batch.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
	}
	
	public void insertNewMessageInfo(String terminalid,int state){
		db.beginTransaction();
		try {
			Cursor c = db.query("new_message", null, "terminalid=?", new String[]{terminalid}, null, null, null);
			if(c!=null&&c.getCount()>0){
				// Runs inside the open transaction and updates state on every row with this
				// terminalid.
				updateTargetNewMessageState(terminalid, state);
			}else{
				// The values bind in column order, state and then terminalid.
				db.execSQL("INSERT INTO new_message VALUES(null, ?, ?)",

						new Object[] {

						state,terminalid

						});
			}
			if(c!=null){
				c.close();
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
	}
	
	public void updateTargetNewMessageState(String terminalid,int state){
		ContentValues cv = new ContentValues();

		cv.put("state", state);

		db.update("new_message", cv, "terminalid=?", new String[] { terminalid });
	}
}
