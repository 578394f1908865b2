/*
 * Holds one process-wide settings object and the single source that matches its appId.
 */
package com.calvolia.app;

import com.calvolia.adapter.AppContext;
import com.calvolia.mscapp.MscApp;

/**
 * The application that runs now, and the source it runs against (its id is the application's).
 */
public class AppSettings {
	public static final AppSettings current = new AppSettings();
	public static SourceEntry currentSource;

	/** The application's id: its folder under data/apps/. */
	public String appId;
	/** How pushed scripts run: 0 in the window shown, 1 in a message context of their own. */
	public int scriptMode = 1;

	/** Takes the application from the configuration when none is set. */
	public static synchronized void init() {
		// The configuration is read only while appId is null, and MscApp.autoRunAppId takes
		// precedence over "AutoRunApplication".
		if (current.appId == null) {
			current.appId = MscApp.autoRunAppId != null ? MscApp.autoRunAppId
					: AppContext.getConfigValue(AppContext.context, "AutoRunApplication");
		}
		// The source is replaced whenever its id differs from appId, so changing appId and calling
		// init again swaps the source.
		if (currentSource == null || !currentSource.sourceId.equals(current.appId)) {
			currentSource = new SourceEntry(current.appId);
		}
	}

	/** The source with this id, or null. */
	public static SourceEntry findSource(String sourceId) {
		// Only one source is ever held, so any other id gives null.
		return currentSource != null && currentSource.sourceId.equals(sourceId) ? currentSource : null;
	}
}
