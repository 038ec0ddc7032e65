package com.dalvoro.util;

import java.util.Locale;

public class UtilDateTime {

	private static long lastClickTime;

	/**
	 * Formats time with a java.util.Formatter pattern such as "%1$tY-%<tm-%<td". time may be a
	 * Long, a Date, a Calendar or the digits of a time in milliseconds; null gives "".
	 */
	public String formatDate(String pattern, Object time) {
		if (time == null) {
			return "";
		}
		if (time instanceof String) {
			// Text that is not a whole number throws NumberFormatException.
			time = Long.valueOf(((String) time).trim());
		}
		return String.format(Locale.getDefault(), pattern, time);
	}

	/**
	 * The current local time as digits, yyyyMMddHHmmssSSS.
	 */
	public String getCurrentSimpleDateTimeString() {
		// Locale.US keeps the digits ASCII on every device. Always 17 digits.
		return String.format(Locale.US, "%1$tY%<tm%<td%<tH%<tM%<tS%<tL", System.currentTimeMillis());
	}

	/**
	 * True when called within 500 ms of the last click let through; the first call is let
	 * through. The time is kept apart from the app's own click guard.
	 */
	public static synchronized boolean isClickFast() {
		long now = System.currentTimeMillis();
		// Blocked calls do not move lastClickTime. Example: taps at 0, 400 and 800 ms give false,
		// true, false.
		if (now - lastClickTime < 500) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
