/*
 * Handles the navigate button by turning the marker's point into a geo: link and starting whatever
 * activity views it.
 */
package com.calvolia.adapter.map;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calvolia.widget.MapMarker;

/**
 * The navigate button of a marker's popup asks the device to navigate to the marker.
 */
class NavigateClickListener implements View.OnClickListener {
	final MarkerOverlay overlay;
	final MapMarker item;

	NavigateClickListener(MarkerOverlay overlay, MapMarker item) {
		this.overlay = overlay;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// Points are stored in millionths of a degree: 39915000 and 116404000 become 39.915 and
		// 116.404, giving geo:39.915,116.404?q=39.915,116.404.
		String at = item.getPoint().getLatitudeE6() / 1E6 + "," + item.getPoint().getLongitudeE6() / 1E6;
		v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + at + "?q=" + at)));
	}
}
