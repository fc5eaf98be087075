/*
 * Caches pedometer query results as JSON strings in a content provider, with one row per userid,
 * terminalid and type code (1055 for the hourly list, 1056 for the daily list). Saving looks up an
 * existing row's _id and updates that row, or inserts a new one when none is found. Reading takes
 * the result column of the first matching row and parses it into the requested class with
 * NetUtils.secondParse. A null userid, terminalid or context makes the getters return null and the
 * save methods do nothing.
 */
package com.gardenor.ecare.extra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.gardenor.ecare.extra.net.QueryStepDayListResult;
import com.gardenor.ecare.extra.net.QueryStepHourListResult;
import com.gardenor.location.extra.NetUtils;

public class CacheManager {
	
	public static QueryStepHourListResult getStepHourList(Context context, String userid, String terminalid){
		String selection = "userid=? and terminalid=? and type = ?";
		// The type code goes into the selection as a string, while getContentValues stores it as
		// an int.
		String[] selectionArgs = new String[]{userid, terminalid,"1055"};
		if(userid != null && terminalid != null && context != null){
			return queryDB(context,CacheContentProvider.PEDOMETER_URI,selection, selectionArgs,QueryStepHourListResult.class);
		}
		return null;
	}
	
	public static QueryStepDayListResult getStepDayList(Context context, String userid, String terminalid){
		String selection = "userid=? and terminalid=? and type = ?";
		String[] selectionArgs = new String[]{userid, terminalid,"1056"};
		if(userid != null && terminalid != null && context != null){
			return queryDB(context,CacheContentProvider.PEDOMETER_URI,selection, selectionArgs,QueryStepDayListResult.class);
		}
		return null;
	}
	
	public static void saveStepHourList(Context context, String userid, String terminalid,String result){
		String selection = "userid=? and terminalid=? and type = ?";
		String[] selectionArgs = new String[]{userid, terminalid,"1055"};
		if(userid != null && terminalid != null && context != null){
			// id is the _id of the first matching row, or null when there is none.
			String id = exists(context,CacheContentProvider.PEDOMETER_URI,selection, selectionArgs);
			ContentValues values = getContentValues(userid, terminalid, 1055, result);
			save2DB(context,CacheContentProvider.PEDOMETER_URI, values, id);
		}
	}
	
	public static void saveStepDayList(Context context, String userid, String terminalid,String result){
		String selection = "userid=? and terminalid=? and type = ?";
		String[] selectionArgs = new String[]{userid, terminalid,"1056"};
		if(userid != null && terminalid != null && context != null){
			String id = exists(context,CacheContentProvider.PEDOMETER_URI,selection, selectionArgs);
			ContentValues values = getContentValues(userid, terminalid, 1056, result);
			save2DB(context,CacheContentProvider.PEDOMETER_URI, values, id);
		}
	} 

	private static void save2DB(Context context,Uri uri, ContentValues values, String id) {
		if(id != null){ // 已存在
			// Updating by _id touches only the row that was found, not every row matching the
			// selection.
			context.getContentResolver().update(uri, values, "_id=?",new String[]{id});
		}else{
			context.getContentResolver().insert(uri, values);
		}
	}

	private static ContentValues getContentValues(String userid,
			String terminalid, int type, String result) {
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("terminalid", terminalid);
		values.put("type", type);
		values.put("result", result);
		return values;
	}
	
	private static  String exists(final Context context,final Uri uri,final String selection, final String[] selectionArgs){
		return queryDB(context, uri, selection, selectionArgs, "_id");
	}
	
	private static  String getResult(final Context context,final Uri uri,final String selection, final String[] selectionArgs){
		return queryDB(context, uri, selection, selectionArgs, "result");
	}
	
	/**
	 * Projects a single column and returns it from the first row only; it returns null when the
	 * cursor is null or empty, and the cursor is closed in both cases.
	 */
	private static  String queryDB(final Context context, final Uri uri, final String selection,
			final String[] selectionArgs, final String columnName) {
		String result = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[]{columnName}, selection, selectionArgs, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				result = cursor.getString(0);
			}
			cursor.close();
		}
		return result;
	}
	
	private static <T> T queryDB(final Context context, final Uri uri, final String selection,
			final String[] selectionArgs,final Class<T> clazz){
		T result = null;
		String json = getResult(context, uri, selection, selectionArgs);
		// A missing or empty stored string returns null without calling the parser.
		if(!TextUtils.isEmpty(json)){
			result = NetUtils.secondParse(clazz, json);
		}
		return result;
	}

}
