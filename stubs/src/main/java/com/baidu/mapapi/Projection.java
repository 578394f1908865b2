/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer and map server that cannot be had
 * here:  turns points into the map view's pixels and back.
 */
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	/** The pixel of in, written into out (a new Point when out is null). */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
