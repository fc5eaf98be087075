package com.gardenor.ecare.entity;

/**
 * An entry of the system log (authorisation events) built from the heart reply. No field is read
 * or written yet.
 */
public class SystemLog {
}
