/*
 * Carries a list of ContactInfo entries in its public sos field.
 */
package com.gardenor.ecare.extra.net;

import java.util.List;

public class QuerySosResult {
	public List<ContactInfo> sos;
}
