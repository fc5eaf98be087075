/*
 * Defines the SQLite schema of kidsystem.db at version 1. SQLiteOpenHelper calls onCreate on the
 * first open to build seven tables. It calls onUpgrade when the version on disk is lower than
 * DATABASE_VERSION. onUpgrade drops every table and then rebuilds them, so any version change
 * discards all stored rows. CancelDBManager uses the cancel table, and DBManager writes
 * custody_log and new_message.
 */
package com.gardenor.ecare.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "kidsystem.db";
	/**
	 * Raising this number makes existing databases go through onUpgrade, which empties every
	 * table.
	 */
	public static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE "
				+ " "
				+ "logtable(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userterminalid VARCHAR(50)," + "chager INTERGER,"
				+ "lowbat INTERGER," + "origilng LONG," + "origilat LONG,"
				+ "terminalid VARCHAR(50)," + "date VARCHAR(50)" + ")");
		
		db.execSQL("CREATE TABLE "
				+ "authpasstable(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userterminalid VARCHAR(50)," 
				+ "imei VARCHAR(50),"
				+ "ispass INTERGER,"
				+ "terminalid VARCHAR(50)," 
				+ "date VARCHAR(50)"
				+ ")");
		
		db.execSQL("CREATE TABLE "
				+ " "
				+ "authphonetable(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "imei VARCHAR(50)," 
				+ "phone VARCHAR(50)," 
				+ "date VARCHAR(50)"
				+ ")");
		// CancelDBManager reads result by column position 3, so this column order must stay as it
		// is.
		db.execSQL("CREATE TABLE cancel(_id INTEGER PRIMARY KEY AUTOINCREMENT,json VARCHAR(10000),type VARCHAR(100),result VARCHAR(10000))");
		
		/**
		 * 托管日志
		 */
		db.execSQL("CREATE TABLE custody_log(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"content VARCHAR(50)," +	//记录内容
				"imei VARCHAR(50)," +	//imei
				"userterminalid VARCHAR(50)," +	//监护人id
				"terminalidname VARCHAR(50)," +	//监护人名称
				"fencingname VARCHAR(50)," +	//区域名称
				"terminalid VARCHAR(50)," +	//区域id
				"time VARCHAR(50)" + 	
				")");
		/**系统消息
		 * 1、服务器推送给监护人的操作状态信息
		 * 2、服务器推送给被监护人的操作状态信息
		 * 3、托管日志
		 * 
		 */
		db.execSQL("CREATE TABLE system_log(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"state INTEGER," +	//是否已读
				"imei VARCHAR(50)," +	//监护人ID
				"ispass INTERGER," +	//授权是否通过；仅1用于服务器推送的授权请求管理
				"userterminalid VARCHAR(50)," +	//被监护人ID
				"terminalidname VARCHAR(50)," +	//区域名称
				"terminalid VARCHAR(50)," +	//被监护人名称
				"phone VARCHAR(50)," +	//监护人号码
				"type INTEGER," +
				"time VARCHAR(50)" + 	
				")");
		
		/**新消息表
		 */
		db.execSQL("CREATE TABLE new_message(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"state INTEGER," +	//是否新消息
				"terminalid VARCHAR(50)" + 	//被监护人id
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS logtable");
		db.execSQL("DROP TABLE IF EXISTS authpasstable");
		db.execSQL("DROP TABLE IF EXISTS authphonetable");
		db.execSQL("DROP TABLE IF EXISTS cancel");
		db.execSQL("DROP TABLE IF EXISTS custody_log");
		db.execSQL("DROP TABLE IF EXISTS system_log");
		db.execSQL("DROP TABLE IF EXISTS new_message");
		// DROP TABLE IF EXISTS tolerates tables that are absent, and onCreate then rebuilds the
		// full schema empty.
		onCreate(db);
	}
}
