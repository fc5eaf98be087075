/*
 * One step-count entry: an integer index, a time string and an integer step count.
 */
package com.gardenor.ecare.extra.net;

public class StepItem {
	public int index;
	public String time;
	public int stepcount;
}
