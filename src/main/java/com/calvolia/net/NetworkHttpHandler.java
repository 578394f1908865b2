/*
 * Adds a blocking GET that reads lines to the pooled connection base. The timeouts are read from
 * mConfig on each call, so a change to mConfig applies to the next request.
 */
package com.calvolia.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A connection over HTTP.
 */
public class NetworkHttpHandler extends Telecommunications {
	public TelecomConfig mConfig = new TelecomConfig();

	/** GETs url and gives the lines of the answer. */
	protected List<String> get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(mConfig.connectTimeout);
		connection.setReadTimeout(mConfig.readTimeout);
		List<String> lines = new ArrayList<>();
		// The body is read as UTF-8 whatever charset the server names; an error status makes
		// getInputStream throw, and that reaches the caller as an IOException.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				// Empty lines are dropped, but lines holding only spaces stay.
				if (!line.isEmpty()) {
					lines.add(line);
				}
			}
		} finally {
			// Runs even when reading fails, so the connection is always released.
			connection.disconnect();
		}
		return lines;
	}
}
