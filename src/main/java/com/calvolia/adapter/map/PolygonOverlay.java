/*
 * Keeps a list of GeoPoints and, on each draw, projects them to screen pixels and joins them into
 * a closed path. It fills the path, then strokes its outline. Colors, opacities and line width are
 * plain fields read at draw time, so a change shows on the next redraw.
 */
package com.calvolia.adapter.map;

import java.util.ArrayList;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.calvolia.widget.Colors;

/**
 * A closed shape over the map, filled and outlined.
 */
public class PolygonOverlay extends Overlay {
	private ArrayList<GeoPoint> points;
	private int strokeColor = Colors.defaultLineColor;
	private float strokeOpacity = 1f;
	private float lineWidth = 5f;
	private int fillColor = Colors.defaultLineColor;
	/**
	 * Opacities run from 0 to 1 and become alpha when multiplied by 255, so 0.5 gives 127.
	 */
	private float fillOpacity = 0.5f;

	public PolygonOverlay(ArrayList points) {
		// Copied, so later changes to the caller's list do not reach the overlay; its elements
		// must be GeoPoints.
		this.points = new ArrayList<>(points);
	}

	public void setStrokeColor(int rgb) {
		strokeColor = rgb;
	}

	public void setStrokeOpacity(float opacity) {
		strokeOpacity = opacity;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setFillColor(int rgb) {
		fillColor = rgb;
	}

	public void setFillOpacity(float opacity) {
		fillOpacity = opacity;
	}

	/** The points as longitude, latitude, longitude, ...; an odd last value is left out. */
	public void setPath(ArrayList path) {
		points = new ArrayList<>();
		// Example: [116.4, 39.9, 121.5] adds one point and drops 121.5; elements must be Double or
		// the cast fails.
		for (int i = 0; i + 1 < path.size(); i += 2) {
			addPoint((Double) path.get(i), (Double) path.get(i + 1));
		}
	}

	public void addPoint(double longitude, double latitude) {
		// GeoPoint takes latitude first, in millionths of a degree; the cast truncates toward
		// zero, so 39.9123456 gives 39912345.
		points.add(new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6)));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Fewer than two points give nothing to draw, and two points show only as a line.
		if (points.size() < 2) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			// The projection is asked for each point so the shape follows the current zoom and
			// pan.
			Point p = mapView.getProjection().toPixels(points.get(i), null);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		path.close();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		// setAlpha must come after setColor, which would otherwise overwrite the alpha with the
		// color's own.
		paint.setAlpha((int) (fillOpacity * 255));
		canvas.drawPath(path, paint);
		// A width of 0 or less skips the outline and leaves only the fill.
		if (lineWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(lineWidth);
			paint.setColor(strokeColor);
			paint.setAlpha((int) (strokeOpacity * 255));
			canvas.drawPath(path, paint);
		}
	}
}
