/*
 * Reply to the all-user-terminal request: a list of strings.
 */
package com.gardenor.ecare.extra.net;

import java.util.List;

public class GetAllUserTerminalResult {
	public List<String> terminaluserlist;
}
