package com.calvolia.app;

/**
 * The application that runs now.
 */
public class AppSettings {
	public static final AppSettings current = new AppSettings();

	/** The application's id: its folder under data/apps/. */
	public String appId;
}
