package com.dalvoro.util;

import java.util.regex.Pattern;

public class UtilPatternMatcher {

	private static final Pattern URL = Pattern.compile("^https?://[^\\s/?#]+[^\\s]*$", Pattern.CASE_INSENSITIVE);

	/**
	 * True when the whole input matches regex; null input gives false.
	 */
	public boolean match(String regex, String input) {
		// The regex is compiled on every call, and find-anywhere does not count.
		return input != null && Pattern.compile(regex).matcher(input).matches();
	}

	/**
	 * True for an http or https URL.
	 */
	public boolean matchURL(String input) {
		return input != null && URL.matcher(input).matches();
	}
}
