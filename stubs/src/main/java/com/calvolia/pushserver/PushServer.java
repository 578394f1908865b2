/*
 * Stand-in for the push server that the runtime's push service talks to (the real one is not to be
 * had): a small HTTP server on this machine's loopback interface, for runs and tests. A GET with
 * ?appId=<id> answers the messages queued for that application, one per line as form fields (id,
 * title, content, validity), waiting a moment when there are none.
 */
package com.calvolia.pushserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PushServer {
	private final HttpServer server;
	private final Map<String, List<String>> queues = new HashMap<>();

	public PushServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** The url that the push settings point at. */
	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/http.do";
	}

	/** Queues a message for the application appId. */
	public synchronized void queue(String appId, String id, String title, String content, String validity) throws IOException {
		String line = "id=" + encode(id) + "&title=" + encode(title) + "&content=" + encode(content) + "&validity=" + encode(validity);
		queues.computeIfAbsent(appId, k -> new ArrayList<>()).add(line);
		notifyAll();
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
	}

	private void serve(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String appId = query != null && query.startsWith("appId=") ? URLDecoder.decode(query.substring(6), "UTF-8") : "";
		StringBuilder answer = new StringBuilder();
		synchronized (this) {
			List<String> queue = queues.computeIfAbsent(appId, k -> new ArrayList<>());
			if (queue.isEmpty()) {
				try {
					wait(500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			for (String line : queue) {
				answer.append(line).append('\n');
			}
			queue.clear();
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
