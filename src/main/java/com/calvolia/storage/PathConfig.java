package com.calvolia.storage;

/**
 * Where the runtime keeps its files.
 */
public class PathConfig {
	/** The folder (ending in "/") that holds data/apps/&lt;id&gt;/ for each application. */
	public static String sysParamDir;
}
