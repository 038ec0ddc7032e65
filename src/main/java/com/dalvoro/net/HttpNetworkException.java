package com.dalvoro.net;

/**
 * The server answered with a status other than 200.
 */
public class HttpNetworkException extends Exception {

	/**
	 * The message holds the status code and the error body text.
	 */
	public HttpNetworkException(String message) {
		super(message);
	}
}
