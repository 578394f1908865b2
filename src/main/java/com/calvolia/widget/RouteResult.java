/*
 * Holds one route result that cannot be changed after construction, and exposes its named values
 * to script through invoke.
 */
package com.calvolia.widget;

import java.util.Map;

import com.calvolia.api.PeerObject;

/**
 * A route that a route search found: its type ("3" transit, else driving or walking), its plan or
 * route, and its values (mode, description, traffic, range, station, stationCount) by name.
 */
public class RouteResult implements PeerObject {
	private final String type;
	private final Object data;
	private final Map<String, String> values;

	public RouteResult(String type, Object data, Map<String, String> values) {
		this.type = type;
		this.data = data;
		this.values = values;
	}

	public String getType() {
		return type;
	}

	public Object getData() {
		return data;
	}

	@Override
	public Object invoke(Object context, String name, int index, Object arg) {
		// Every call is a lookup by name in values, whatever index and arg are; an unknown name
		// gives null.
		return values.get(name);
	}
}
