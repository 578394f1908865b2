/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer and map server that cannot be had
 * here:  the map view. It draws no tiles: its overlays draw themselves over a plain background,
 * through a Web Mercator projection around its centre at its zoom (deterministic and invertible).
 * Children are placed by their LayoutParams; a tap goes to the overlays.
 */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private boolean satellite;
	private boolean traffic;
	private final List<Overlay> overlays = new ArrayList<>();
	private final MapController controller = new MapController(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/**
	 * This flag is only stored here, and neither it nor the traffic flag changes what this stub
	 * draws, while the Baidu SDK switches the view to satellite imagery.
	 */
	public void setSatellite(boolean on) {
		satellite = on;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setTraffic(boolean on) {
		traffic = on;
	}

	public boolean isTraffic() {
		return traffic;
	}

	private double size() {
		return 256 * Math.pow(2, zoom);
	}

	private double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * size();
	}

	private double y(GeoPoint p) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size();
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint in, Point out) {
				Point p = out != null ? out : new Point();
				p.set((int) Math.round(x(in) - x(center) + getWidth() / 2.0), (int) Math.round(y(in) - y(center) + getHeight() / 2.0));
				return p;
			}

			@Override
			public GeoPoint fromPixels(int px, int py) {
				double x = px - getWidth() / 2.0 + x(center);
				double y = py - getHeight() / 2.0 + y(center);
				double lon = x / size() * 360 - 180;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size()))));
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a lifted finger is handled, as a tap offered to the overlays from the last added;
		// this stub never pans or zooms on a drag or pinch, which the Baidu SDK's view does.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(point, this)) {
					return true;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams p = (LayoutParams) child.getLayoutParams();
			int w = p.width > 0 ? p.width : child.getMeasuredWidth();
			int h = p.height > 0 ? p.height : child.getMeasuredHeight();
			int x = p.x;
			int y = p.y;
			if (p.mode == LayoutParams.MODE_MAP && p.point != null) {
				Point at = getProjection().toPixels(p.point, null);
				x += at.x;
				y += at.y;
			}
			int horizontal = p.alignment & 7;
			x -= horizontal == LayoutParams.CENTER_HORIZONTAL ? w / 2 : horizontal == LayoutParams.RIGHT ? w : 0;
			int vertical = p.alignment & 112;
			y -= vertical == LayoutParams.CENTER_VERTICAL ? h / 2 : vertical == LayoutParams.BOTTOM ? h : 0;
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TOP_LEFT);
	}

	/** Where a child sits: at (x, y) in the view (MODE_VIEW) or at a map point (MODE_MAP), aligned there. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int LEFT = 3;
		public static final int RIGHT = 5;
		public static final int TOP = 48;
		public static final int BOTTOM = 80;
		public static final int CENTER_HORIZONTAL = 1;
		public static final int CENTER_VERTICAL = 16;
		public static final int CENTER = 17;
		public static final int TOP_LEFT = 51;
		public static final int BOTTOM_CENTER = 81;
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;
		public int mode;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.mode = MODE_VIEW;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.mode = MODE_MAP;
			this.point = point;
			this.alignment = alignment;
		}
	}
}
