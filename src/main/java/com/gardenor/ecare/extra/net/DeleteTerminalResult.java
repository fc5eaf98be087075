/*
 * Reply to terminal deletion, holding a list of strings from the server.
 */
package com.gardenor.ecare.extra.net;

import java.util.List;

public class DeleteTerminalResult {
	public List<String> terminaluserlist;
}
