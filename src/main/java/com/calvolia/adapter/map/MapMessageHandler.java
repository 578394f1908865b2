/*
 * Applies map commands to a MapFragment on the thread of the Looper it is built with, chosen by
 * msg.what. The commands add and remove markers, route overlays, custom overlays and child views,
 * recenter the map, and switch visibility, location tracking and map style. Depending on the code,
 * msg.obj carries a marker id, a String array, a LayoutView or an Overlay. Marker state lives in
 * controller.mapData, overlays in controller.overlays, and the view in the static
 * MapFragment.mapView. Every message, unknown codes included, ends with a redraw request when the
 * map view exists.
 */
package com.calvolia.adapter.map;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.calvolia.adapter.Logger;
import com.calvolia.adapter.ui.TabBarMetrics;
import com.calvolia.adapter.ui.androidLayout.LayoutView;
import com.calvolia.util.ObjectUtils;
import com.calvolia.widget.Element;
import com.calvolia.widget.LayoutBox;
import com.calvolia.widget.MapMarker;
import com.calvolia.widget.PageManager;
import com.calvolia.widget.RouteRegistry;
import com.calvolia.widget.RouteResult;

/**
 * 处理地图相关的消息
 */

class MapMessageHandler extends Handler {

	final MapFragment controller;

	MapMessageHandler(MapFragment controller, Looper mainLooper) {
		super(mainLooper);
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// msg.obj is the marker id; the marker is looked up in mapData.markers and added to
			// pointOverlay under that id.
			String id = (String) msg.obj;
			MapMarker pinOverlay = controller.mapData.markers.get(id);
			controller.pointOverlay.addItem(id, pinOverlay); // 添加大头针
			Logger.debug("pointOverlay.size():" + controller.pointOverlay.size());
			break;
		case 2:
			// The popup is hidden even when the id is unknown. For a known marker, its callout is
			// dropped before the marker leaves both pointOverlay and mapData.markers.
			controller.popupView.setVisibility(View.GONE);
			String[] params = (String[]) msg.obj;
			MapMarker overlay = controller.mapData.markers.get(params[0]);
			if (overlay == null) break;
			overlay.callout = null;
			controller.pointOverlay.removeItem(overlay); // 删除大头针
			if (controller.mapData.markers != null && controller.mapData.markers.containsKey(params[0])) {
				controller.mapData.markers.remove(params[0]);
			}
			break;
		case 3:
			try {
				// msg.obj is a String array whose first element is the key into
				// RouteRegistry.results.
				String appid = ((String[]) msg.obj)[0];
				RouteResult routedPacket = RouteRegistry.results.get(appid);
				// Type "3" carries a transit plan; any other type is read as an MKRoute, and no
				// stored result adds nothing.
				// Exceptions, a failed cast among them, are printed and nothing further is added.
				if (routedPacket != null && ObjectUtils.equals(routedPacket.getType(), "3")) {// 公交查询
					controller.transitOverlay = new TransitOverlay(controller.activity, MapFragment.mapView);
					controller.transitOverlay.setData((MKTransitRoutePlan) routedPacket.getData());
					controller.overlays.add(controller.transitOverlay);
				} else if (routedPacket != null) {
					controller.routeOverlay = new RouteOverlay(controller.activity, MapFragment.mapView);
					controller.routeOverlay.setData((MKRoute) routedPacket.getData());
					controller.overlays.add(controller.routeOverlay);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			// Removes whatever overlays the two fields point to now, leaving the fields themselves
			// set.
			if (controller.routeOverlay != null) {
				controller.overlays.remove(controller.routeOverlay);
			}
			if (controller.transitOverlay != null) {
				controller.overlays.remove(controller.transitOverlay);
			}
			break;
		case 5:
			if (MapFragment.mapView != null) {
				MapFragment.mapView.setVisibility(View.GONE);
				MapFragment.mapView.removeAllViews();
			}
			break;
		case 7:
			try {
				Double longitude = null;
				Double latitude = null;

				// msg.obj is {longitude, latitude}. Both must be present for anything to change,
				// and an unparsable number is caught and logged.
				if (((String[]) msg.obj)[0] != null) { // 经度
					longitude = Double.parseDouble(((String[]) msg.obj)[0]);
				}
				if (((String[]) msg.obj)[1] != null) { // 纬度
					latitude = Double.parseDouble(((String[]) msg.obj)[1]);
				}
				if (longitude != null && latitude != null) {
					// An out-of-range latitude or longitude becomes 0.
					if (longitude > 180 || longitude < -180 || latitude > 90 || latitude < -90) {
						if (latitude > 90 || latitude < -90) {
							latitude = 0.0d;
						}
						if (longitude > 180 || longitude < -180) {
							longitude = 0.0d;
						}
					}
					// Worked case: longitude "200" and latitude "39.9" become 0.0 and 39.9, giving
					// GeoPoint(39900000, 0). The corrected values are also written back as strings
					// into mapData.properties.
					controller.centerPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
					controller.latitude = latitude;
					controller.longitude = longitude;
					controller.mapData.properties.put("longitude", String.valueOf(controller.longitude)); // 经度
					controller.mapData.properties.put("latitude", String.valueOf(controller.latitude)); // 纬度
					controller.mapController.animateTo(controller.centerPoint);
					controller.mapController.setCenter(controller.centerPoint);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(e);
			}
			break;
		case 9:
			String str = ((String[]) msg.obj)[0];
			// Only the exact string "true" shows the map; anything else, null included, hides it.
			if ("true".equals(str)) {
				MapFragment.mapView.setVisibility(View.VISIBLE);
			} else {
				MapFragment.mapView.setVisibility(View.GONE);
			}
			break;
		case 10:
			try {
				// Re-centers on the stored latitude and longitude without parsing any new input.
				controller.centerPoint = new GeoPoint((int) (controller.latitude * 1E6), (int) (controller.longitude * 1E6));
				controller.mapController.animateTo(controller.centerPoint);
				controller.mapController.setCenter(controller.centerPoint);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 11:
			try {
				String userLocation = ((String[]) msg.obj)[0];
				// Uses the same exact-"true" rule as visibility: any other value turns location
				// tracking off.
				if (userLocation != null && userLocation.equals("true")) {
					controller.myLocationOverlay.enableMyLocation();
				} else {
					controller.myLocationOverlay.disableMyLocation();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 12:
			controller.popupView.setVisibility(View.GONE);
			break;
		case 13:
			controller.clearOverlays();
			break;
		case 14:
			LayoutView layoutView = (LayoutView) msg.obj;
			LayoutBox position = null;
			if (layoutView != null) {
				position = ((Element) layoutView.getElement()).layoutBox;
			}
			if (position != null) {
				// With a tab bar at position 0 or 1, the view is widened by the tab bar width and
				// shifted left by the same amount, so width 300 at x 100 with a 60 px bar becomes
				// 360 at 40. Positions 2 and 3 grow the height and shift y the same way. A view
				// without a layout box is not added.
				if (position.hasTabBar && (position.tabBarPosition == 1 || position.tabBarPosition == 0)) {
					int tabLayoutWidth = TabBarMetrics.tabBarWidth(PageManager.getVerticalTabBar().getView());
					MapView.LayoutParams mapParams = new MapView.LayoutParams(position.getWidth() + tabLayoutWidth, position.getHeight(),
							position.getX() - tabLayoutWidth, position.getY(), MapView.LayoutParams.LEFT);
					MapFragment.mapView.addView(layoutView, mapParams); // 添加用户自定义的view
				} else if (position.hasTabBar && (position.tabBarPosition == 2 || position.tabBarPosition == 3)) {
					int tabLayoutHeight = TabBarMetrics.tabBarHeight(PageManager.getHorizontalTabBar().getView());
					MapView.LayoutParams mapParams = new MapView.LayoutParams(position.getWidth(), position.getHeight() + tabLayoutHeight, position.getX(),
							position.getY() - tabLayoutHeight, MapView.LayoutParams.LEFT);
					MapFragment.mapView.addView(layoutView, mapParams); // 添加用户自定义的view
				} else {
					MapView.LayoutParams mapParams = new MapView.LayoutParams(position.getWidth(), position.getHeight(), position.getX(), position.getY(),
							MapView.LayoutParams.LEFT);
					MapFragment.mapView.addView(layoutView, mapParams); // 添加用户自定义的view
				}
			}
			break;
		case 15:
			LayoutView view = (LayoutView) msg.obj;
			if (view != null) {
				MapFragment.mapView.removeView(view);
			}
			break;
		case 16:
			String mapStyle = (String) msg.obj;
			// Only these three style names change the map; any other string leaves both the view
			// and controller.mapStyle as they were.
			if ("satellite".equals(mapStyle)) {// 卫星
				MapFragment.mapView.setSatellite(true);
				MapFragment.mapView.setTraffic(false);
				controller.mapStyle = mapStyle;
			} else if ("street".equals(mapStyle)) {// 普通地图
				MapFragment.mapView.setSatellite(false);
				MapFragment.mapView.setTraffic(false);
				controller.mapStyle = mapStyle;
			} else if ("traffic".equals(mapStyle)) {// 交通流量信息
				MapFragment.mapView.setSatellite(false);
				MapFragment.mapView.setTraffic(true);
				controller.mapStyle = mapStyle;
			}
			break;
		case 17:
			// For codes 17 and 18, msg.obj must be an Overlay.
			controller.overlays.add((Overlay) msg.obj);
			break;
		case 18:
			controller.overlays.remove((Overlay) msg.obj);
			break;
		}
		if (MapFragment.mapView != null) {
			MapFragment.mapView.postInvalidate();
		}
		Logger.debug("The worker thread id = " + Thread.currentThread().getId() + "------" + "myHandler" + msg.what);
	}
}
