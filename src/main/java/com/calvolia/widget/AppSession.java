/*
 * Builds a session whose key is the running application's id, read from AppSettings.current on
 * each call.
 */
package com.calvolia.widget;

import com.calvolia.app.AppSettings;

/**
 * The session of the application that runs: its key names what belongs to it.
 */
public class AppSession {
	public String sessionKey;

	/** The session of the current application. */
	public static AppSession current() {
		// Each call returns a new object; sessions from two calls share only the key value.
		AppSession session = new AppSession();
		session.sessionKey = AppSettings.current.appId;
		return session;
	}
}
