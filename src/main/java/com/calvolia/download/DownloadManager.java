/*
 * Keeps one DownloadItem per DownloadTask and toggles it. createTask either pauses a running item
 * or hands back an item for the caller to start with startTask, and stopTask pauses. All access to
 * the map is synchronized on the manager.
 */
package com.calvolia.download;

import java.util.HashMap;
import java.util.Map;

import com.calvolia.bridge.DownloadTask;

/**
 * Runs the downloads of DownloadTasks, one item each.
 */
public class DownloadManager {
	/**
	 * Items are never removed, so a task keeps its item and its saved byte count between runs.
	 */
	private final Map<DownloadTask, DownloadItem> items = new HashMap<>();

	/**
	 * The item that downloads task: a new one for the task's url, or the task's own one. When that
	 * one is running it is stopped instead (the task is then paused, state 2) and null is given.
	 */
	public synchronized DownloadItem createTask(boolean resume, DownloadTask task) {
		DownloadItem item = items.get(task);
		// A second call on a running task works as a pause toggle.
		if (item != null && item.isRunning()) {
			item.stop();
			return null;
		}
		// A task with no url and no item yields null.
		if (item == null && task.getUrl() != null) {
			item = new DownloadItem(task, task.getUrl());
			items.put(task, item);
		}
		return item;
	}

	/** Stops task's download when it runs (the task is then paused, state 2). */
	public synchronized void stopTask(DownloadTask task) {
		DownloadItem item = items.get(task);
		if (item != null) {
			item.stop();
		}
	}

	/** Starts item's download: from the start when fresh, else from where it stopped. */
	public void startTask(boolean fresh, boolean background, DownloadItem item) {
		item.start(fresh);
	}
}
