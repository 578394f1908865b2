/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer and map server that cannot be had
 * here:  the overlay of a MKRoute (kept; the stand-in draws no route).
 */
package com.baidu.mapapi;

import android.app.Activity;

public class RouteOverlay extends Overlay {
	private MKRoute data;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute data) {
		this.data = data;
	}

	public MKRoute getData() {
		return data;
	}
}
