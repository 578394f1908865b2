/*
 * Calls run on the main thread, so long work here delays the other tickers and the UI.
 */
package com.calvolia.util;

/**
 * Something that the TickScheduler calls every second.
 */
public interface Ticker {
	void execute();
}
