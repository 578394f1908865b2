/*
 * Receives the map SDK's network and permission state callbacks and logs a fixed debug message for
 * each, ignoring the error code.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.MKGeneralListener;
import com.calvolia.adapter.Logger;

/**
 * 地图的网络与授权状态回调
 */
final class MapGeneralListener implements MKGeneralListener {
	@Override
	public void onGetNetworkState(int iError) {
		Logger.debug("DHMapView:" + "地图网络错误！！请检查网络连接");
	}

	@Override
	public void onGetPermissionState(int iError) {
		Logger.debug("DHMapView:" + "地图授权错误！！请检查KEY");
	}
}
