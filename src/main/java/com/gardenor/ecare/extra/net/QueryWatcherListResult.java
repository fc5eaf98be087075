package com.gardenor.ecare.extra.net;

/**
 * Pairs an integer isowner value with a WhitePhone name and number.
 */
public class QueryWatcherListResult {
	public int isowner;
	public QueryWhiteListResult.WhitePhone phone;
}
