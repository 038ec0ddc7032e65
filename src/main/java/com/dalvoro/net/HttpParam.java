package com.dalvoro.net;

/**
 * One name/value pair of a request; HttpServerConnector.buildURLParam turns the value into text.
 */
public class HttpParam {

	private final String name;
	private final Object value;

	public HttpParam(String name, Object value) {
		this.name = name;
		// May be null; buildURLParam then leaves the pair out.
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
