/*
 * Reply to the user terminal list request: a list of strings.
 */
package com.gardenor.ecare.extra.net;

import java.util.List;

public class GetUserTerminalListResult {
	public List<String> terminaluserlist;
}
