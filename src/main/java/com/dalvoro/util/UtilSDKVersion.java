package com.dalvoro.util;

public class UtilSDKVersion {

	/**
	 * Indexed by API level, so index 0 is a placeholder. New releases go at the end, in order.
	 */
	private static final String[] NAMES = {"", "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1", "2.2",
			"2.3", "2.3.3", "3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1", "4.2", "4.3", "4.4", "4.4W", "5.0",
			"5.1", "6.0", "7.0", "7.1", "8.0", "8.1", "9", "10", "11", "12", "12L", "13", "14", "15", "16"};

	/**
	 * The Android release of an API level, for example 28 gives "9"; an unknown level gives
	 * "API n".
	 */
	public static String versionName(int sdkInt) {
		// Example: 20 gives "4.4W". 0, negatives and 37 or above give "API n".
		return sdkInt > 0 && sdkInt < NAMES.length ? NAMES[sdkInt] : "API " + sdkInt;
	}
}
