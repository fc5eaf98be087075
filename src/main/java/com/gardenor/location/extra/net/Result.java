/*
 * Minimal result holder carrying only an integer code.
 */
package com.gardenor.location.extra.net;

public class Result {
    public int code;
}
