package com.dalvoro.model;

/**
 * A row could not be turned into its entity.
 */
public class SQLException extends Exception {

	/**
	 * The cause holds the reflection or cursor failure behind the message.
	 */
	public SQLException(String message, Throwable cause) {
		super(message, cause);
	}
}
