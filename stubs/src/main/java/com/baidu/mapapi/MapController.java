/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer and map server that cannot be had
 * here:  moves the map's centre and zoom at once.
 */
package com.baidu.mapapi;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void setCenter(GeoPoint point) {
		view.center = point;
		view.requestLayout();
		view.invalidate();
	}

	public void animateTo(GeoPoint point) {
		// Moves at once in this stub, where the Baidu SDK pans to the point with an animation.
		setCenter(point);
	}

	public void setZoom(int zoom) {
		view.zoom = zoom;
		view.requestLayout();
		view.invalidate();
	}
}
