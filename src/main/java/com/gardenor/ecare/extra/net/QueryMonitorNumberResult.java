/*
 * Monitor number reply: a list of ContactInfo entries.
 */
package com.gardenor.ecare.extra.net;

import java.util.List;

public class QueryMonitorNumberResult {

	public List<ContactInfo> monitor;
	
}
