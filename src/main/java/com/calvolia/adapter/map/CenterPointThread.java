/*
 * Converts the controller's current touch point into map coordinates on a separate thread and
 * dispatches them to the map's script object as event 17, with longitude and latitude as strings.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.GeoPoint;
import com.calvolia.bridge.CallDispatch;

class CenterPointThread extends Thread {

	final MapFragment controller;

	CenterPointThread(MapFragment controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		int x = (int) controller.touchEvent.getX();
		int y = (int) controller.touchEvent.getY();
		GeoPoint g = controller.projection.fromPixels(x, y);
		// E6 integers become degrees, so 116397128 gives "116.397128".
		String longitude = String.valueOf(g.getLongitudeE6() / 1E6);
		String latitude = String.valueOf(g.getLatitudeE6() / 1E6);
		CallDispatch.dispatchEvent(controller.mapData.scriptObject, 
				controller.mapData.scriptObject, 
				17, 
				new String[]{longitude,latitude});
	}
}
