/*
 * Writes messages to android.util.Log under one tag, checking the matching flag on each call, so
 * setters can switch output between calls.
 */
package com.dalvoro.common;

import android.util.Log;

/**
 * Logs under one tag. Info and error output can each be turned off; both are on at first.
 */
public class MyLogger {

	private String tag = "MyLogger";
	private boolean debug = true;
	private boolean error = true;
	private boolean info = true;

	public void setTAG(String tag) {
		this.tag = tag;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public void setInfo(boolean info) {
		this.info = info;
	}

	public void printStackTrace(Throwable throwable) {
		if (error) {
			// Error level, with the throwable's text as the message and its stack trace attached.
			Log.e(tag, String.valueOf(throwable), throwable);
		}
	}

	public void info(Object content) {
		if (info) {
			Log.i(tag, String.valueOf(content));
		}
	}

	public void info(String content) {
		if (info) {
			Log.i(tag, String.valueOf(content));
		}
	}

	public void info(String msg, String content) {
		if (info) {
			// A null part shows as the text null.
			Log.i(tag, msg + " " + content);
		}
	}

	public void info(String format, Object... args) {
		if (info) {
			// Formatting runs only while info is on; a bad format throws to the caller.
			Log.i(tag, String.format(format, args));
		}
	}
}
