/*
 * Pairs a phone id with a nested WhitePhone holding a name and a number.
 */
package com.gardenor.ecare.extra.net;

public class QueryWhiteListResult {
	public String phoneid;
	public WhitePhone phone;
	public static class WhitePhone {
		public String phonename;
		public String phonenumber;
	}
}
