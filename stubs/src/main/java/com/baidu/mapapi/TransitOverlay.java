/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer and map server that cannot be had
 * here:  the overlay of a MKTransitRoutePlan (kept; the stand-in draws no route).
 */
package com.baidu.mapapi;

import android.app.Activity;

public class TransitOverlay extends Overlay {
	private MKTransitRoutePlan data;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan data) {
		this.data = data;
	}

	public MKTransitRoutePlan getData() {
		return data;
	}
}
