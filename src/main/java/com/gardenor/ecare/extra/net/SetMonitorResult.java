package com.gardenor.ecare.extra.net;

/**
 * Carries a single integer state value in its public state field.
 */
public class SetMonitorResult {
	public int state;
}
