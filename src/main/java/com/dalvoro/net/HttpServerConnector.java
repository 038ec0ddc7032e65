package com.dalvoro.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * Sends form-encoded requests and returns the response text.
 * <p>The app's URLs begin with {@link #SERVER}. When the system property {@code server.url} is set
 * (for example http://127.0.0.1:8080/), that prefix is replaced by it, so the requests go to a
 * server on this machine.
 */
public class HttpServerConnector {

	/**
	 * serverURL matches and strips exactly this prefix.
	 */
	public static final String SERVER = "https://server.example/";

	/**
	 * POST writes params as the UTF-8 body; GET appends them to the URL as the query string. A
	 * status other than 200 throws HttpNetworkException carrying the error body.
	 */
	public String sendRequest(String url, String method, String params) throws IOException, HttpNetworkException {
		boolean get = "GET".equalsIgnoreCase(method);
		String target = serverURL(url);
		if (get && params != null && params.length() > 0) {
			// Joined with '&' when the URL already has a query, e.g. a?x=1 plus y=2 gives
			// a?x=1&y=2.
			target += (target.indexOf('?') < 0 ? "?" : "&") + params;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		try {
			connection.setUseCaches(false);
			// 20 seconds to connect and 20 seconds of waiting between reads.
			connection.setConnectTimeout(20 * 1000);
			connection.setReadTimeout(20 * 1000);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Charset", "UTF-8");
			// Sent for GET too; params must already be encoded, as buildURLParam does.
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			if (!get && params != null) {
				// setDoOutput must come before getOutputStream. A POST with null params sends no
				// body.
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// getErrorStream may be null; read turns that into empty text.
				throw new HttpNetworkException("Request failed, response code = " + code + " "
						+ read(connection.getErrorStream()));
			}
			return read(connection.getInputStream());
		} finally {
			// Runs on success and on every exception.
			connection.disconnect();
		}
	}

	/**
	 * Builds name1=value1&name2=value2, URL-encoded as UTF-8. Null slots and null values are left
	 * out.
	 */
	public String buildURLParam(HttpParam... params) {
		return buildURLParam(params == null ? null : Arrays.asList(params));
	}

	public String buildURLParam(List<HttpParam> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return sb.toString();
		}
		try {
			for (HttpParam param : params) {
				if (param == null || param.getName() == null || param.getValue() == null) {
					continue;
				}
				// '&' goes only between pairs, never first, even when earlier pairs were skipped.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder writes a space as '+', e.g. "a b" becomes a+b.
				sb.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// The platform must support UTF-8, so this is not expected.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	static String serverURL(String url) {
		String base = System.getProperty("server.url");
		// The URL is returned unchanged when the property is unset or empty, or the URL has
		// another prefix.
		if (base == null || base.length() == 0 || url == null || !url.startsWith(SERVER)) {
			return url;
		}
		// A missing trailing slash on the base is added, so exactly one slash joins it to the
		// rest.
		return (base.endsWith("/") ? base : base + "/") + url.substring(SERVER.length());
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		try {
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			in.close();
		}
		// Decoded as UTF-8, whatever charset the response names.
		return out.toString("UTF-8");
	}
}
