/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer and map server that cannot be had
 * here:  hears of the map service's network and key errors.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
