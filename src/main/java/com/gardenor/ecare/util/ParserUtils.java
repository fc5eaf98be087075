package com.gardenor.ecare.util;

/**
 * Turns ids into their stored form and back. This is the plain form, no cipher: no cipher can be
 * read from the code, so both directions give the text unchanged and each undoes the other. A
 * terminal id then reads as itself, ending in its two-character suffix ("01" or "02").
 */
public class ParserUtils {

	public static String decrypt(String text, String key) {
		return text;
	}

	public static String encrypt(String text, String key) {
		return text;
	}
}
