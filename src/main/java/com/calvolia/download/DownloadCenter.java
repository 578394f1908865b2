/*
 * Holds one process-wide DownloadManager, reached through the single instance that getInstance
 * returns.
 */
package com.calvolia.download;

/**
 * The runtime's downloads.
 */
public class DownloadCenter {
	private static final DownloadCenter instance = new DownloadCenter();
	public final DownloadManager manager = new DownloadManager();

	public static DownloadCenter getInstance() {
		return instance;
	}
}
