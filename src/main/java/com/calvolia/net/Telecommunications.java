/*
 * Base for connections to a server. init stores the application key and copies the host url from
 * the settings, startThreadPool creates the worker pool, and dispose stops it. init should come
 * before startThreadPool, so that the worker threads are named after the key.
 */
package com.calvolia.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.calvolia.config.SettingsStore;

/**
 * A connection to the application's server, run by a pool of worker threads.
 */
public abstract class Telecommunications {
	/** The server's url; the settings set it. */
	public volatile String mHostUrl;
	/** The application the connection is for. */
	protected String key;
	protected ExecutorService pool;

	public void init(String key) {
		this.key = key;
		mHostUrl = SettingsStore.hostUrl;
	}

	public void startThreadPool() {
		pool = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "net " + key);
			// Daemon workers do not keep the process alive.
			thread.setDaemon(true);
			return thread;
		});
	}

	public void dispose() {
		if (pool != null) {
			// Interrupts running work and drops queued tasks.
			pool.shutdownNow();
		}
	}
}
