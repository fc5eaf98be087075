package com.gardenor.ecare.extra.swipelistview;

/**
 * One number on the family screen. isFamily, isMonitor and isSos hold the 0-based slot the number
 * takes in that list, or -1 when it takes none.
 */
public class User {
	public String phone;
	public String name;
	public String relation;
	public String phoneid;
	public int isFamily = -1;
	public int isMonitor = -1;
	public int isSos = -1;
}
