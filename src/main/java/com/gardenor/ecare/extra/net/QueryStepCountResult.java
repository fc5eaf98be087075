/*
 * Carries one integer step count in its public stepcount field.
 */
package com.gardenor.ecare.extra.net;

public class QueryStepCountResult {
	public int stepcount;
}
