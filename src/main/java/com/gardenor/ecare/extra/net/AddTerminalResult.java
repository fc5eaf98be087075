/*
 * Reply to the add-terminal request: a status code and description, plus a nested result.
 */
package com.gardenor.ecare.extra.net;

public class AddTerminalResult {
	public int code;
	public String desc;
	public Result result;

	public static class Result {
		public String userterminalid;
		public int confirmstate;
		public int isOwner;
		public String ownerphone;
	}
}
