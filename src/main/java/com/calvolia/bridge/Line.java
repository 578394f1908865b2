/*
 * Wraps a native two-point polyline so that scripts can build it from two Position objects and
 * read or change its stroke color as a hex string. The overlay exists only after op 330000
 * receives two Positions, and until then color writes are ignored.
 */
package com.calvolia.bridge;

import com.baidu.mapapi.GeoPoint;
import com.calvolia.adapter.map.PolylineOverlay;
import com.calvolia.util.ObjectUtils;
import com.calvolia.widget.MapMarker;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

/**
 * Script wrapper for a two-point PolylineOverlay.
 */
class Line extends ScriptObject {

	public final static ScriptObject properties = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE).define(
			"strokeStyle", 330001,-1);

	private PolylineOverlay line;
	/**
	 * Script-side copy of the color. The getter returns this string, not a value read back from
	 * the overlay.
	 */
	private String strokeColor ="#000000";

	public PolylineOverlay getLine() {
		return line;
	}

	public Line() {
		super(properties);
	}

	@Override
	public void dispatch(int op, ScriptArray args, int index, int extra) {
		switch (op) {
		case 330000:
			Object param1 = args.getObject(index + 2);
			Object param2 = args.getObject(index + 3);

			// If either argument is not a Position, line keeps its previous value, which is null
			// for a new object.
			if (param1 instanceof Position && param2 instanceof Position) {
				GeoPoint pos1 = ((MapMarker) ((Position) param1).wrapped)
						.getPoint();
				GeoPoint pos2 = ((MapMarker) ((Position) param2).wrapped)
						.getPoint();

				line = new PolylineOverlay(new java.util.ArrayList<>(java.util.Arrays.asList(((Position) param1).wrapped, ((Position) param2).wrapped)));
			}

			break;
		case 330001:
			args.set(index, strokeColor);
			break;
		case 330002:
			if (line != null) {
				String value = args.getString(index);

				// Only strings starting with "#" or "0x" are parsed. "#ff0000" is applied, while
				// "red" leaves both the overlay and the cached string unchanged.
				if (value != null
						&& (value.startsWith("#") || value.startsWith("0x"))) {
					int color = ObjectUtils.parseColor(value);
					line.setColor(color);

					strokeColor = value;
				}
			}
			break;
		default:
			super.dispatch(op, args, index, extra);
		}
	}

	@Override
	public String toString() {
		return "[object Line]";
	}
}
