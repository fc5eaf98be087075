/*
 * Family query reply: a list of ContactInfo entries.
 */
package com.gardenor.ecare.extra.net;

import java.util.List;

public class QueryFamilyResult {

	public List<ContactInfo> family;

}
