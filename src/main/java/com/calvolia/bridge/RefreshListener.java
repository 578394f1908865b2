/*
 * When notified, calls CallDispatch.host.processSrc with the location and its owner window, logs
 * what it returns at debug level, and returns null.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.Logger;
import com.calvolia.api.CallbackListener;

/**
 * Told when location.refresh has reloaded the page.
 */
class RefreshListener implements CallbackListener {
	final Location location;

	RefreshListener(Location location) {
		this.location = location;
	}

	@Override
	public Object onCallback(Object request) {
		Logger.debug("location refreshed: " + CallDispatch.host.processSrc((byte) 30, location.owner, null, location, null));
		return null;
	}
}
