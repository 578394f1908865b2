/*
 * Holds a fixed id, three flags that start true, and a connection that starts null.
 */
package com.calvolia.app;

import com.calvolia.net.Telecommunications;

/**
 * A source the application runs against: its id names its settings stores.
 */
public class SourceEntry {
	public final String sourceId;
	public boolean urlEditable = true;
	public boolean providerEditable = true;
	public boolean enabled = true;
	/** The live connection to the source's server, if any. */
	public Telecommunications connection;

	public SourceEntry(String sourceId) {
		this.sourceId = sourceId;
	}
}
