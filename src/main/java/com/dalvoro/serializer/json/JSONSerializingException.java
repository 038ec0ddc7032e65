package com.dalvoro.serializer.json;

import org.json.JSONException;

/**
 * A JSON error with a code; 3 is text that is not well-formed JSON.
 */
public class JSONSerializingException extends JSONException {

	/**
	 * The code given at construction; the message carries it as well.
	 */
	private final int code;

	public JSONSerializingException(int code) {
		super("JSON serializing failed, code = " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
