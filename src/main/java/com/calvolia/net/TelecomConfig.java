/*
 * Holds a connection's timeouts, in milliseconds; the defaults are 30 and 10 seconds.
 */
package com.calvolia.net;

/**
 * How a connection talks to its server.
 */
public class TelecomConfig {
	/** Milliseconds to wait for the server's answer. */
	public int readTimeout = 30000;
	/**
	 * Milliseconds to wait for the connection to open.
	 */
	public int connectTimeout = 10000;
}
