/*
 * Creates and versions push.db, the SQLite file holding the eight tables the content provider
 * serves. getInstance hands out one lazily built helper that every caller shares. onCreate builds
 * all tables on a fresh install, and onUpgrade brings older files to version 3.
 */
package com.gardenor.ecare.extra.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqlitOpenHelper extends SQLiteOpenHelper {
	private static MySqlitOpenHelper helper;
	
	/**
	 * The first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static MySqlitOpenHelper getInstance(Context context){
		if (helper==null) {
			helper=new MySqlitOpenHelper(context);
		}
		return helper;
	}

	private MySqlitOpenHelper(Context context) {
		// Version 3: a file stored at a lower version runs onUpgrade when first opened.
		super(context, "push.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table has an autoincrement _id plus userid, terminalid, isread, time and date; the
		// remaining columns belong to that message type.
		db.execSQL("CREATE TABLE authpass( _id integer primary key autoincrement,userid text,terminalid text,isread integer, ispass integer,imei text ,time text,date text)");
		db.execSQL("CREATE TABLE authphone( _id integer primary key autoincrement,userid text,terminalid text,isread integer, isauth integer,imei text ,time text,logid text,phone text,date text)");
		db.execSQL("CREATE TABLE ownerchange( _id integer primary key autoincrement,userid text,terminalid text,isread integer,imei text ,time text,date text)");
		db.execSQL("CREATE TABLE kickuser( _id integer primary key autoincrement,userid text,terminalid text,isread integer,imei text ,time text,date text)");
		db.execSQL("CREATE TABLE ischager( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,ischager integer ,time text,date text)");
		db.execSQL("CREATE TABLE islowbat( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,islowbat integer ,time text,date text)");
		db.execSQL("CREATE TABLE pushfencing( _id integer primary key autoincrement,userid text,terminalid text,isread integer,origilng integer,origilat integer,  userterminalname text,notice integer ,time text,pushdesc text,fencingid text,fencingname text,date text)");
		db.execSQL("CREATE TABLE sosmsg( _id integer primary key autoincrement,userid text,terminalid text,isread integer,userterminalname text,origilng integer ,origilat integer,pushdesc text ,time text,date text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only kickuser is created here, so a file below version 3 must already hold the other
		// seven tables; upgrading from 2 adds kickuser, while a version-3 file skips the block.
		if (oldVersion < 3) {
			db.execSQL("CREATE TABLE kickuser( _id integer primary key autoincrement,userid text,terminalid text,isread integer,imei text ,time text,date text)");
		}
	}
}
