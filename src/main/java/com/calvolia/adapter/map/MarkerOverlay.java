/*
 * Keeps a list of map markers for a Baidu ItemizedOverlay and draws each marker's icon, plus an
 * optional badge, at its projected screen position. addItem and removeItem change the list under
 * the object's lock and then call populate, so the base overlay rebuilds its items through
 * createItem and size. onTap fills the host MapFragment's shared popup view with the tapped
 * marker's title and snippet, binds the click listeners and buttons to that marker, moves the
 * popup there, and toggles it between shown and hidden.
 */
package com.calvolia.adapter.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.calvolia.adapter.DisplayConfig;
import com.calvolia.adapter.ui.CanvasUtils;
import com.calvolia.mscapp.ResIds;
import com.calvolia.widget.MapMarker;

import java.util.ArrayList;
import java.util.List;

class MarkerOverlay extends ItemizedOverlay {
	/**
	 * Toggle state of the shared popup: while it is true, the next tap on any marker hides the
	 * popup instead of showing it.
	 */
	private boolean popupVisible = false;
	/**
	 * Holds OverlayItem entries that draw and onTap cast to MapMarker; addItem refuses an item the
	 * list already contains.
	 */
	List items = new ArrayList();
	final MapFragment host;
	Paint paint = new Paint();

	public MarkerOverlay(MapFragment host, Drawable marker,
			final Context context) {
		super(boundCenterBottom(marker));
		this.host = host;
		// Copies the shared base paint so that setting the text size here does not change it for
		// other users.
		paint.set(CanvasUtils.basePaint);
		paint.setTextSize(DisplayConfig.textSize());
		// Populates with the empty list, so the base overlay starts with zero items.
		populate();
	}

	public synchronized void removeItem(OverlayItem item) {
		if (items.contains(item)) {
			items.remove(item);
			// Clears the focused index so the base overlay does not keep an index that may now be
			// out of range.
			setLastFocusedIndex(-1);
			populate();
		}
	}

	public void addItem(String name, OverlayItem item) {
		synchronized (this) {
			if (!items.contains(item))
				items.add(item);
		}

		populate();
	}

	protected OverlayItem createItem(int i) {
		synchronized (this) {
			return (OverlayItem) items.get(i);
		}
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		synchronized (this) {
			for (int i = 0; i < size(); i++) {
				// Every item added must be a MapMarker, or drawing throws ClassCastException.
				MapMarker markerItem = (MapMarker) items.get(i);
				GeoPoint p = markerItem.getPoint();
				// Converts the marker's GeoPoint to screen pixels through the static map view's
				// current projection.
				Point mapPoint = MapFragment.mapView.getProjection().toPixels(p, null);
				CanvasUtils.drawImageAnchored(canvas, markerItem.icon, mapPoint.x, mapPoint.y, 81, paint);
				if (markerItem.badge != null) {
					CanvasUtils.drawImageAnchored(canvas, markerItem.badge, mapPoint.x,
							mapPoint.y, 49,
							paint);
				}
			}

		}
	}

	protected synchronized boolean onTap(int i) {
		System.out.println("index:" + i);
		// An index beyond the list is treated as not handled, so the tap passes on.
		if (items == null || items.size() <= i)
			return false;
		final MapMarker markerItem = (MapMarker) items.get(i);
		// The popup is inflated once and reused for every marker.
		if (host.popupView == null)
			host.popupView = ((LayoutInflater) host.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResIds.mapPopupLayout,
					null);
		if (markerItem != null) {
			host.popupView.setOnLongClickListener(new MarkerLongClickListener(this, markerItem));
			host.popupView.setOnClickListener(new MarkerClickListener(this, markerItem));
			MapView.LayoutParams markerLayoutParams = (MapView.LayoutParams) host.popupView.getLayoutParams();
			// 更新poipoint位置
			markerLayoutParams.point = markerItem.getPoint();

			TextView titleTextView = (TextView) host.popupView.findViewById(ResIds.popupTitle);
			if (markerItem.title == null || markerItem.title.length() == 0) {
				titleTextView.setVisibility(View.GONE);
			} else {
				titleTextView.setVisibility(View.VISIBLE);
				titleTextView.setText(markerItem.title);
			}
			// A null or empty snippet, or the literal text "null", counts as no snippet and hides
			// the detail and navigate buttons.
			if (markerItem.snippet == null || markerItem.snippet.equals("")
					|| markerItem.snippet.equals("null")) {
				((TextView) host.popupView.findViewById(ResIds.popupSnippet)).setText("");
				host.detailButton.setVisibility(View.GONE);
				host.navigateButton.setVisibility(View.GONE);
			} else {
				TextView snippetTextView = (TextView) host.popupView.findViewById(ResIds.popupSnippet);
				snippetTextView.setText(markerItem.snippet);

				host.detailButton.setVisibility(View.VISIBLE);
				host.detailButton.setOnClickListener(new DetailClickListener(
						this, markerItem));
				host.navigateButton.setVisibility(View.VISIBLE);
				host.navigateButton.setOnClickListener(new NavigateClickListener(
						this, markerItem));
			}
			MapFragment.windowManager.updateViewLayout(host.popupView,markerLayoutParams);
			
			// Hides the popup when it has neither title nor snippet (a gone detail button means no
			// snippet) or when it was visible, so repeated taps alternate between show and hide.
			if ((host.detailButton.getVisibility() == View.GONE && titleTextView
					.getVisibility() == View.GONE) || popupVisible) {
				host.popupView.setVisibility(View.GONE);
				popupVisible = false;
			} else {
				host.popupView.setVisibility(View.VISIBLE);
				popupVisible = true;
			}
		}
		// Reports the tap as handled even if the stored item was null.
		return true;
	}

	public int size() {
		return items.size();
	}

}
