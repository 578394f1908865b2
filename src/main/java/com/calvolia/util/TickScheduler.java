/*
 * Drives Ticker callbacks from a Handler on the main looper. Adding the first ticker posts the
 * tick one second ahead. Each tick calls a copy of the ticker list and posts itself again while
 * tickers remain, and removing the last ticker cancels the pending tick.
 */
package com.calvolia.util;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its tickers every second, on the main thread.
 */
public class TickScheduler {
	private static final TickScheduler instance = new TickScheduler();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Ticker> tickers = new ArrayList<>();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Loops over a copy, so a ticker may add or remove tickers, itself included, inside
			// execute.
			for (Ticker t : new ArrayList<>(tickers)) {
				t.execute();
			}
			if (!tickers.isEmpty()) {
				// The delay counts from the end of the callbacks, so the ticks drift by the time
				// the tickers take.
				handler.postDelayed(this, 1000);
			}
		}
	};

	public static TickScheduler getInstance() {
		return instance;
	}

	public synchronized void add(Ticker ticker) {
		if (tickers.isEmpty()) {
			handler.postDelayed(tick, 1000);
		}
		tickers.add(ticker);
	}

	public synchronized void remove(Ticker ticker) {
		tickers.remove(ticker);
		if (tickers.isEmpty()) {
			handler.removeCallbacks(tick);
		}
	}
}
