/*
 * Runs one endless polling task on the inherited pool. Each round fetches mHostUrl with the
 * url-encoded application id and stores every line of the answer as a message through
 * MessageManager.msgManager. A failed round is logged and retried after one second. An interrupt
 * ends the loop, either at the top of a round or during that pause.
 */
package com.calvolia.adapter.service;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.Logger;
import com.calvolia.net.NetworkHttpHandler;

/**
 * The push long link: asks the server at mHostUrl, again and again, for the application's
 * messages. Each line of an answer is one message, as form fields: id, title, content, validity.
 */
public class MessageNetworkHttp extends NetworkHttpHandler {
	/** Runs the long link for the application appId until the connection is disposed. */
	public void startServiceLongLink(String appId) {
		pool.execute(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					// String.valueOf turns a null appId into the text "null" before encoding.
					for (String line : get(mHostUrl + "?appId=" + URLEncoder.encode(String.valueOf(appId), "UTF-8"))) {
						Map<String, String> message = fields(line);
						MessageManager.msgManager(AppContext.context, appId, "servermsg", message.get("id"),
								message.get("validity"), message.get("title"), message.get("content"));
					}
				} catch (Exception e) {
					Logger.log("push", e);
					try {
						// Pausing after errors keeps an unreachable server from being polled in a
						// tight loop, while successful rounds follow one another at once.
						Thread.sleep(1000);
					} catch (InterruptedException stop) {
						return;
					}
				}
			}
		});
	}

	private static Map<String, String> fields(String line) throws Exception {
		Map<String, String> fields = new HashMap<>();
		for (String pair : line.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				// Example: "id=7&title=Hi+there" gives id 7 and title "Hi there". A pair with no =
				// or a leading = is dropped, and a field missing from the line reaches msgManager
				// as null.
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
			}
		}
		return fields;
	}
}
