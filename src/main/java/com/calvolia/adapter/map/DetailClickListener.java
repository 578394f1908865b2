/*
 * Handles the popup's detail button. It builds a link from the marker's href and the configured
 * service name, then hands it to the host for processing.
 */
package com.calvolia.adapter.map;

import android.view.View;

import com.calvolia.bridge.CallDispatch;
import com.calvolia.config.SettingsStore;
import com.calvolia.link.Link;
import com.calvolia.link.LinkFactory;
import com.calvolia.widget.MapMarker;

/**
 * The detail button of a marker's popup opens the marker's href in its target.
 */
class DetailClickListener implements View.OnClickListener {
	final MarkerOverlay overlay;
	final MapMarker item;

	DetailClickListener(MarkerOverlay overlay, MapMarker item) {
		this.overlay = overlay;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Link link = LinkFactory.create(item.href, SettingsStore.serviceName);
		// The target is set before processHref so that the host opens the link where the marker
		// asks.
		link.setTarget(item.target);
		CallDispatch.host.processHref(link);
	}
}
