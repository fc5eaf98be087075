/*
 * Singleton helper for database.db at schema version 4, built on CommonDB. onCreate builds the
 * download table, which keeps a url, save path, total size and byte breakpoint per download, and
 * then calls the createTables hook. onUpgrade drops the download table, calls deleteTables, and
 * rebuilds everything, so saved breakpoints are lost. Both hooks are empty here and are meant for
 * subclasses. getInstance is synchronized, so concurrent first calls still produce one instance.
 */
package com.gardenor.ecare.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

public class LibDBHelper extends CommonDB {

	public static LibDBHelper sDB;

	private static int DATABASE_VERSION = 4;

	protected LibDBHelper(Application application) {

		super(application, "database.db", DATABASE_VERSION);

	}

	public static synchronized LibDBHelper getInstance(Application application) {

		if (sDB == null) {

			sDB = new LibDBHelper(application);

		}

		return sDB;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(Download.newCreateTableString());

		createTables(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL(Download.newDeleteTableString());

		deleteTables(db);

		onCreate(db);

	}

	protected void createTables(SQLiteDatabase db) {

	}

	protected void deleteTables(SQLiteDatabase db) {

	}

	public static class Download {

		/** 表名 */
		public static final String TABLE_NAME = "download";

		/** url,作为已下载的证据标示 */
		public static final String URL = "url";

		/** 保存路径 */
		public static final String SAVE_PATH = "savePath";

		/** 文件总大小 */
		public static final String TOTAL_SIZE = "totalSize";

		/** 断点,以字节为单位 */
		public static final String BREAK_POINT = "breakpoint";

		/**
		 * Produces "create table download (_id integer primary key autoincrement,url
		 * varchar,savePath varchar,totalSize long,breakpoint long)".
		 */
		public static String newCreateTableString() {

			StringBuffer sb = new StringBuffer(512);

			sb.append("create table ").append(TABLE_NAME).append(" (");

			sb.append("_id").append(" ").append(
					"integer primary key autoincrement");

			sb.append(",");

			sb.append(URL).append(" ").append("varchar");

			sb.append(",");

			sb.append(SAVE_PATH).append(" ").append("varchar");

			sb.append(",");

			sb.append(TOTAL_SIZE).append(" ").append("long");

			sb.append(",");

			sb.append(BREAK_POINT).append(" ").append("long");

			sb.append(")");

			return sb.toString();

		}

		public static String newDeleteTableString() {

			StringBuffer sb = new StringBuffer(64);

			sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);

			return sb.toString();

		}

	}

}
