package com.smart.player.client.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET for the song server's query service; callers run it on worker threads.
 */
public class HttpGetUtil {

	private static final String TAG = "HttpGetUtil";
	private static HttpGetUtil instance = new HttpGetUtil();

	public static HttpGetUtil getInstance() {
		return instance;
	}

	/**
	 * Returns the body as UTF-8 text with surrounding whitespace removed, or "" on any failure,
	 * never null. Characters outside ASCII are sent as UTF-8 percent escapes.
	 */
	public String getHttpResult(String url) {
		HttpURLConnection connection = null;
		try {
			// The URL is escaped before it is parsed.
			connection = (HttpURLConnection) new URL(encode(url)).openConnection();
			// Waits up to 5 s to connect and 10 s for each read.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			// Any status other than 200 gives "" and the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Stops at the end of the stream, when read returns -1.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8").trim();
		} catch (Exception e) {
			Log.d(TAG, "[getHttpResult]......e===>" + e);
			return "";
		} finally {
			if (connection != null) {
				// Runs on every path, including the early return and failures.
				connection.disconnect();
			}
		}
	}

	private String encode(String url) throws Exception {
		StringBuilder builder = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Java bytes are signed, so only non-ASCII UTF-8 bytes are negative. For example, "é"
			// is C3 A9 and becomes "%C3%A9". ASCII bytes pass unchanged.
			if (b < 0) {
				builder.append(String.format("%%%02X", b & 0xFF));
			} else {
				builder.append((char) b);
			}
		}
		return builder.toString();
	}
}
