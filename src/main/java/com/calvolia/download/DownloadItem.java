/*
 * Downloads one url into a file on a worker thread and reports its progress on a DownloadTask.
 * start launches run on a new thread, and stop interrupts that thread and marks the task paused.
 * run sends a Range request when bytes are already saved, then appends on a partial answer and
 * overwrites on a full one. The thread field decides which thread owns the item: only the thread
 * it still names may set the final state through finish.
 */
package com.calvolia.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.calvolia.bridge.DomUtil;
import com.calvolia.bridge.DownloadTask;
import com.calvolia.config.SettingsStore;

/**
 * One download over HTTP into the download folder (SettingsStore.downloadPath in the
 * application's folder). Its task shows the url, file, type, sizes and state: 1 running, 2
 * paused, 3 done, -1 failed.
 */
public class DownloadItem {
	private final DownloadTask task;
	private final String url;
	private final File file;
	/**
	 * Null when idle; stop and finish clear it, so a late finish from a replaced thread changes
	 * nothing.
	 */
	private volatile Thread thread;
	/**
	 * Kept across stop, so start(false) asks only for the rest of the file.
	 */
	private long done;
	private long size;

	DownloadItem(DownloadTask task, String url) {
		this.task = task;
		this.url = url;
		String name = url.substring(url.lastIndexOf('/') + 1);
		file = new File(DomUtil.resolvePath(SettingsStore.downloadPath.replaceFirst("^/", "")), name.isEmpty() ? "download" : name);
	}

	synchronized boolean isRunning() {
		return thread != null;
	}

	/**
	 * Copies the latest url, path, size and byte count onto the task before marking it paused; an
	 * idle item is left as it is.
	 */
	synchronized void stop() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
			task.setUrl(url);
			task.setFilePath(file.getPath());
			task.setFileSize(size);
			task.setDownloadedSize(done);
			task.setState(2);
		}
	}

	/**
	 * fresh resets the count so the whole file is requested; otherwise the request resumes from
	 * done.
	 */
	synchronized void start(boolean fresh) {
		if (fresh) {
			done = 0;
		}
		task.setUrl(url);
		task.setFilePath(file.getPath());
		task.setState(1);
		thread = new Thread(this::run, "download");
		thread.start();
	}

	private void run() {
		Thread me = Thread.currentThread();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Asks only for the missing bytes, e.g. done 4096 sends bytes=4096-.
			if (done > 0) {
				connection.setRequestProperty("Range", "bytes=" + done + "-");
			}
			boolean partial = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
			task.setResumable(partial || "bytes".equals(connection.getHeaderField("Accept-Ranges")));
			task.setFileType(connection.getContentType());
			long length = connection.getContentLengthLong();
			// A partial answer's length counts only the remaining bytes, so 4096 saved plus 6000
			// sent gives size 10096.
			size = length < 0 ? -1 : partial ? done + length : length;
			task.setFileSize(size);
			file.getParentFile().mkdirs();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, partial)) {
				// A full answer restarts the count even when bytes were saved before.
				done = partial ? done : 0;
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					// Returning here skips finish, so the paused state that stop set stays.
					if (me.isInterrupted()) {
						return;
					}
					out.write(buffer, 0, n);
					done += n;
					task.setDownloadedSize(done);
				}
			}
			finish(me, 3);
		} catch (Exception e) {
			// Failures after stop reach finish too, which ignores them because thread no longer
			// names this thread.
			finish(me, -1);
		}
	}

	private synchronized void finish(Thread me, int state) {
		if (thread == me) {
			thread = null;
			task.setState(state);
		}
	}
}
