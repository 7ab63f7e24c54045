/*
 * Posts a UTF-8 JSON body with the given method and timeout, then reads the whole reply as UTF-8
 * text. Any I/O failure and any status other than 200 both give null, so callers need only a null
 * check.
 */
package com.alvatia.fast.framework;

import com.alvatia.fast.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a JSON body over HTTP and returns the reply text.
 */
public class HttpEngine {
	private static final String tag = HttpEngine.class.getSimpleName();

	/**
	 * Returns the reply body, or null when there is no answer (I/O error or a status other than
	 * 200).
	 */
	public static String doPost(String address, String body, String method, int timeoutSeconds) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setRequestMethod(method);
			// The timeout is in seconds and bounds both connecting and each read, so 5 gives 5000
			// ms each.
			conn.setConnectTimeout(timeoutSeconds * 1000);
			conn.setReadTimeout(timeoutSeconds * 1000);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			// Checked before getInputStream, so any other status, 201 and 204 included, returns
			// null without reading a body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e(tag, String.valueOf(e.getMessage()));
			return null;
		} finally {
			// Runs on every exit, the early null return and the caught exception included.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
