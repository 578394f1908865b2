/*
 * Handles a click by running the marker's onclick script through CallDispatch.invoke, and does
 * nothing when ObjectUtils.isEmpty reports the script empty.
 */
package com.calvolia.adapter.map;

import android.view.View;

import com.calvolia.bridge.CallDispatch;
import com.calvolia.util.ObjectUtils;
import com.calvolia.widget.MapMarker;

/**
 * A click on a marker's popup runs the marker's onclick script.
 */
class MarkerClickListener implements View.OnClickListener {
	final MarkerOverlay overlay;
	final MapMarker item;

	MarkerClickListener(MarkerOverlay overlay, MapMarker item) {
		this.overlay = overlay;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (!ObjectUtils.isEmpty(item.onclick)) {
			CallDispatch.invoke(item.onclick, 0);
		}
	}
}
