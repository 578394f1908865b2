/*
 * Wraps a native filled polygon overlay for scripts and keeps script-visible copies of its stroke
 * and fill colors, opacities and line width. The overlay is created only by op 530000 from an
 * array of Positions, and later setters and path calls act on it, so that op has to run first.
 * Getters return the cached fields, not values read from the overlay.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.map.PolygonOverlay;
import com.calvolia.util.ObjectUtils;
import com.calvolia.widget.MapMarker;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

import java.util.ArrayList;

public class Polygon extends ScriptObject {

	public final static ScriptObject properties = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE).define(
			"strokeStyle", 530001,-1).define("strokeOpacity",530003,-1).define("lineWidth",530005,-1).define("setPath", 530007,1).define("addPoint", 530008,2).define(
					"fillStyle", 530009,-1).define("fillOpacity",530011,-1);

	PolygonOverlay shape;
	
	private String strokeColor ="#000000";
	/**
	 * Empty until a valid fill color is accepted, so reading fillStyle before then yields "".
	 */
	private String fillColor = "";
	private double fillOpacity = 1.0;
	private double lineWidth = 5.0;
	private double strokeOpacity = 1.0;

	public PolygonOverlay getShape() {
		return shape;
	}

	public Polygon() {
		super(properties);
	}

	@Override
	public void dispatch(int op, ScriptArray args, int index, int extra) {
		switch (op) {
		case 530000:
			Object param1 = args.getObject(index + 2);
			ArrayList points = new ArrayList();

			// Entries that are not Position objects are skipped, and a non-array argument gives an
			// empty overlay. For example, [p1, "x", p2] gives a two-point shape.
			if (param1 instanceof ScriptArray) {
				ScriptArray list = (ScriptArray) param1;
				for (int i = 0; i < list.size(); i++) {
					Object o = list.getObject(i);
					if (o instanceof Position) {
						MapMarker mapPos = (MapMarker) ((Position) o).wrapped;
						points.add(mapPos.getPoint());
					}
				}
			}
			shape = new PolygonOverlay(points);
			break;
		case 530001:
			args.set(index, strokeColor);
			break;
		case 530002:
			if (shape != null) {
				String value = args.getString(index);

				// Only strings prefixed with "#" or "0x" are applied. Anything else leaves both
				// the overlay and strokeColor as they were.
				if (value != null
						&& (value.startsWith("#") || value.startsWith("0x"))) {
					int color = ObjectUtils.parseColor(value);
					shape.setStrokeColor(color);

					strokeColor = value;
				}
			}
		break;
		case 530003:
			args.set(index, Double.valueOf(strokeOpacity));
			break;
		case 530004:
			double strokeOpacity = args.getDouble(index);
			// Values outside 0 to 1 are dropped and the previous opacity stays. For example, 1.5
			// leaves 1.0.
			if (strokeOpacity !=Double.NaN && strokeOpacity >= 0 && strokeOpacity <=1){
			this.strokeOpacity = strokeOpacity;
			shape.setStrokeOpacity((float)this.strokeOpacity);
			}
			break;
		case 530005:
			args.set(index, Double.valueOf(lineWidth));
			break;
		case 530006:
			double lineWidth = args.getDouble(index);
			// Negative widths are rejected; zero is accepted.
			if (lineWidth != Double.NaN && lineWidth >= 0 ){
			this.lineWidth = lineWidth;
			shape.setLineWidth((float) this.lineWidth);
			}
			break;
		case 530007:
			Object param2 = args.getObject(index + 2);
			ArrayList coordinates = new ArrayList();

			// Each element is either kept or replaced by 0.0, so the coordinate list has the same
			// length as the script array and the pairs stay aligned. For example, [120.5, 95.0]
			// becomes [120.5, 0.0], because 95 is outside the latitude range.
			if (param2 instanceof ScriptArray) {
				ScriptArray list = (ScriptArray) param2;
				for (int i = 0; i < list.size(); i++) {
					Object o = list.getObject(i);	
					if (o instanceof Double && !Double.isNaN((Double) o)) {
						if (o instanceof Double && !Double.isNaN((Double) o)) {
							// odd entries are latitudes, even entries longitudes
							if (i % 2 != 0
									&& ((Double) o < -90.0 || (Double) o > 90.0)) {
								coordinates.add(0.0);
							} else if (i % 2 == 0 
										&& ((Double) o < -180.0 || (Double) o > 180.0)) {
								coordinates.add(0.0);
							} else {
								coordinates.add((Double) o);
							}
						}
					} else {
						// Non-numbers and NaN also become 0.0.
						coordinates.add(0.0);
					}
				}
			}
			shape.setPath(coordinates);
			break;
		case 530008:
			double newLon = args.getDouble(index + 2);
			double newLat = args.getDouble(index + 3);
			// Longitude is read first, at index+2, and latitude at index+3. NaN or out-of-range
			// values become 0.0, so (200, 45) is added as (0.0, 45).
			if (Double.isNaN(newLon) ||  newLon< -180.0 || newLon > 180.0) {
				newLon = 0.0;
			};
			if (Double.isNaN(newLat) || newLat < -90.0 || newLat > 90.0) {
				newLat = 0.0;
			};
			shape.addPoint(newLon, newLat);
			break;
		case 530009:
			args.set(index, fillColor);
			break;
		case 530010:
			if (shape != null) {
				String fillValue = args.getString(index);

				// The fill color follows the same prefix rule as the stroke color, and fillColor
				// changes only when a color is applied.
				if (fillValue != null
						&& (fillValue.startsWith("#") || fillValue
								.startsWith("0x"))) {
					int color = ObjectUtils.parseColor(fillValue);
					shape.setFillColor(color);

					fillColor = fillValue;
				}
			}
		break;
		case 530011:
			args.set(index, Double.valueOf(this.fillOpacity));
		    break;
		case 530012:
			double fillOpacityValue = args.getDouble(index);
			// Fill opacity uses the same 0 to 1 range as stroke opacity.
			if (fillOpacityValue !=Double.NaN && fillOpacityValue >= 0 && fillOpacityValue <=1){
			this.fillOpacity = fillOpacityValue;
			shape.setFillOpacity((float)this.fillOpacity);
			}
			break;
		default:
			super.dispatch(op, args, index, extra);
		}
	}

	@Override
	public String toString() {
		return "[object Polygon]";
	}
}
