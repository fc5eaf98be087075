package com.gardenor.ecare.extra.push;

/**
 * Callback for a kick-user event. It receives the terminal id and the imei as strings.
 */
public interface PushEventHandler {
	void onKickUser(String terminalid, String imei);
}
