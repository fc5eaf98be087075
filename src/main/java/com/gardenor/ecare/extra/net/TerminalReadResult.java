/*
 * Holds a terminal id and name plus four lists of timed entries. The entries are fence pushes with
 * coordinates and a notice value, sos messages with coordinates, charging flags and low-battery
 * flags.
 */
package com.gardenor.ecare.extra.net;

import java.util.List;

public class TerminalReadResult {
	public String terminalid;
	public String userterminalname;
	public List<PushFencing> pushfencing;
	public List<Sosmsg> sosmsg;
	public List<IsChager> ischager;
	public List<IsLowbat> islowbat;
	
	/**
	 * Coordinates are held as integers in origilat and origilng.
	 */
	public static class PushFencing{
		public String fencingid;
		public int origilat;
		public int origilng;
		public String fencingname;
		public String pushdesc;
		public String time;
		public int notice;
	}
	
	public static class Sosmsg{
		public int origilat;
		public int origilng;
		public String pushdesc;
		public String time;
	}
	public static class IsChager{
		public boolean ischager;
		public String time;
	}
	public static class IsLowbat{
		public boolean islowbat;
		public String time;
	}
}
