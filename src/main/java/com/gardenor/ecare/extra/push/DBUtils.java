package com.gardenor.ecare.extra.push;

import android.content.ContentResolver;
import android.database.Cursor;

import com.gardenor.ecare.extra.net.UserReadResult;

import java.util.ArrayList;
import java.util.List;

public class DBUtils {
	
	/**
	 * 取得是否充电报警数据数量
	 */
	public static int getIsChagerDataCount(ContentResolver contentResolver, String userid, String terminalid) {
		int count  = 0;
		if(null != userid && null != terminalid) {
			Cursor cursor = contentResolver.query(MyContentProvider.ISCHAGER_URI, new String[]{"isread"},
					"terminalid = ? and userid = ?",
					new String[]{terminalid, userid}, null);
			if(null != cursor) {
				while(cursor.moveToNext()) {
					if(cursor.getInt(0) == 0) {
						count++;
					}
				}
				cursor.close();
				return count;
			}
		}
		
		return count;
	}

	/**
	 * 取得低电量报警数量
	 */
	public static int getIsLowbatDataCount(ContentResolver contentResolver, String userid, String terminalid) {
		int count  = 0;
		if(null != userid && null != terminalid) {
			Cursor cursor = contentResolver.query(MyContentProvider.ISLOWBAT_URI, new String[]{"isread"},
					"terminalid = ? and userid = ?", new String[]{terminalid, userid}, null);
			if(null != cursor) {
				while(cursor.moveToNext()) {
					if(cursor.getInt(0) == 0) {
						count++;
					}
				}
				cursor.close();
				return count;
			}
		}
		return count;
	}

	/**
	 * 取得电子围栏推送数据数量
	 */
	public static int getPushFencingDataCount(ContentResolver contentResolver, String userid, String terminalid) {
		int count  = 0;
		if(null != userid && null != terminalid) {
			Cursor cursor = contentResolver.query(MyContentProvider.PUSHFENCING_URI, new String[]{"isread"},
					"terminalid = ? and userid = ?", new String[]{terminalid, userid}, null);
			if(null != cursor) {
				while(cursor.moveToNext()) {
					if(cursor.getInt(0) == 0) {
						count++;
					}
				}
				cursor.close();
				return count;
			}
		}
		return count;
	}

	/**
	 * 取得紧急SOS数据数量
	 */
	public static int getSosmsgDataCount(ContentResolver contentResolver, String userid, String terminalid) {
		int count  = 0;
		if(null != userid && null != terminalid) {
			Cursor cursor = contentResolver.query(MyContentProvider.SOSMSG_URI, new String[]{"isread"},
					"terminalid = ? and userid = ?", new String[]{terminalid, userid}, null);
			if(null != cursor) {
				while(cursor.moveToNext()) {
					if(cursor.getInt(0) == 0) {
						count++;
					}
				}
				cursor.close();
				return count;
			}
		}
		return count;
	}

	/**
	 * 取得更换所有者数据数量
	 */
	public static int getOwnerChangeDataCount(ContentResolver contentResolver, String userid, String terminalid) {
		int count  = 0;
		if(null != userid && null != terminalid) {
			Cursor cursor = contentResolver.query(MyContentProvider.OWNERCHANGE_URI, new String[]{"isread"},
					"terminalid = ? and userid = ?", new String[]{terminalid, userid}, null);
			if(null != cursor) {
				while(cursor.moveToNext()) {
					if(cursor.getInt(0) == 0) {
						count++;
					}
				}
				cursor.close();
				return count;
			}
		}
		return count;
	}

	/**
	 * 取得授权手机号串改数量
	 */
	public static int getAuthPhoneDataCount(ContentResolver contentResolver,
			String userid, String terminalid) {
		int count  = 0;
		if(null != userid && null != terminalid) {
			Cursor cursor = contentResolver.query(MyContentProvider.AUTHPHONE_URI, new String[]{"isread"},
					"terminalid = ? and userid = ?", new String[]{terminalid, userid}, null);
			if(null != cursor) {
				while(cursor.moveToNext()) {
					if(cursor.getInt(0) == 0) {
						count++;
					}
				}
				cursor.close();
				return count;
			}
		}
		return count;
	}

	/**
	 * 取得被踢出的用户数据
	 */
	public static List<UserReadResult.KickUser> getKickUserData(ContentResolver contentResolver, String userid) {
		List<UserReadResult.KickUser> kickusers = new ArrayList<UserReadResult.KickUser>();
		if(null != userid ) {
			Cursor cursor = contentResolver.query(MyContentProvider.KICKUSER_URI, new String[]{"imei",
					"terminalid"},
					"userid = ?", new String[]{userid}, "_id desc");
			if(null != cursor) {
				while(cursor.moveToNext()) {
					UserReadResult.KickUser kickuser = new UserReadResult.KickUser();
					kickuser.imei = cursor.getString(0);
					kickuser.terminalid = cursor.getString(1);
					kickusers.add(kickuser);
				}
				cursor.close();
				return kickusers;
			}
		}
		return kickusers;
	}

	/**
	 * 清除用户被踢出的数据
	 */
	public static void clearKickUserData(ContentResolver contentResolver,
			String userid) {
		if(null != userid ) {
			contentResolver.delete(MyContentProvider.KICKUSER_URI, "userid = ?", new String[]{userid});
		}
	}


}
