/*
 * Login reply: the user key and user id that later requests send.
 */
package com.gardenor.ecare.extra.net;

public class LoginResult {
	public String userkey;
	public String userid;

}
