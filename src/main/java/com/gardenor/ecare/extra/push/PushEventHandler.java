package com.gardenor.ecare.extra.push;

/**
 * Callback for a kick-user event. It receives the imei and the time as strings.
 */
public interface PushEventHandler {
	void onKickUser(String imei, String time);
}
