/*
 * Data holder for one contact entry: number, name, an index and a boolean flag.
 */
package com.gardenor.ecare.extra.net;

public class ContactInfo {
	public String  phonenumber;
    public String  phonename;
    public int     idx;
    public boolean isInWhiteOrCare;
}
