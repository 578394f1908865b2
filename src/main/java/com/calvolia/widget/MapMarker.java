/*
 * A map overlay item that scripts drive through invoke. Each property name reads a field and its
 * set-prefixed name writes it, with latitude and longitude stored in the inherited point as whole
 * micro-degrees. Setters return null; getters return strings or the stored object. reviseToMapview
 * puts the marker on MapFragment.current under its id, or under its identity hash when no id is
 * set, and notifies the Position passed with it.
 */
package com.calvolia.widget;

import android.graphics.Bitmap;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;
import com.calvolia.adapter.map.MapFragment;
import com.calvolia.api.PeerObject;
import com.calvolia.bridge.DomUtil;
import com.calvolia.bridge.Position;
import com.calvolia.util.ImageCache;

/**
 * A marker on the map: its point, title (caption), snippet (description), icon (img), the link it
 * opens (href, target), its click scripts and the popup shown for it (callout).
 */
public class MapMarker extends OverlayItem implements PeerObject {
	public String title;
	public String snippet;
	public Bitmap icon;
	/** An image drawn under the marker; none is made. */
	public Bitmap badge;
	public Object callout;
	public String href;
	public String target = "_self";
	public String onclick;
	public Object onLongClick;
	private String id;
	private String img;
	private String colorcaption;
	private String phone;
	private boolean bleb = true;

	public MapMarker(String latitude, String longitude) {
		// The overlay item's own title and snippet stay null; the marker keeps its texts in title
		// and snippet.
		super(new GeoPoint(e6(latitude), e6(longitude)), null, null);
	}

	private static int e6(Object degrees) {
		// Degrees given as text are multiplied by one million and truncated: "1.5" gives 1500000.
		return (int) (Double.parseDouble(String.valueOf(degrees)) * 1E6);
	}

	@Override
	public Object invoke(Object context, String name, int index, Object arg) {
		switch (name) {
		case "id": return id;
		case "setID": id = (String) arg; break;
		// Reading divides back, so 1500000 gives "1.5".
		case "longitude": return String.valueOf(mPoint.getLongitudeE6() / 1E6);
		// The point is rebuilt and the other coordinate kept.
		case "setLongitude": mPoint = new GeoPoint(mPoint.getLatitudeE6(), e6(arg)); break;
		case "latitude": return String.valueOf(mPoint.getLatitudeE6() / 1E6);
		case "setLatitude": mPoint = new GeoPoint(e6(arg), mPoint.getLongitudeE6()); break;
		case "img": return img;
		case "setImg":
			img = (String) arg;
			// The icon is set only when the cache yields a Bitmap; any other result, or a null
			// img, clears it.
			Object image = img == null ? null : ImageCache.load(null, DomUtil.resolvePath(img), false);
			icon = image instanceof Bitmap ? (Bitmap) image : null;
			break;
		case "caption": return title;
		case "setCaption": title = (String) arg; break;
		case "colorcaption": return colorcaption;
		case "setColorcaption": colorcaption = (String) arg; break;
		case "phone": return phone;
		case "setPhone": phone = (String) arg; break;
		case "href": return href;
		case "setHref": href = (String) arg; break;
		case "bleb": return String.valueOf(bleb);
		// Only the exact string "true" turns it on.
		case "setBleb": bleb = "true".equals(arg); break;
		case "description": return snippet;
		case "setDescription": snippet = (String) arg; break;
		case "onclick": return onclick;
		case "setOnclick": onclick = (String) arg; break;
		case "target": return target;
		case "setTarget": target = (String) arg; break;
		case "onLongClick": return onLongClick == null ? null : String.valueOf(onLongClick);
		case "setOnLongClick": onLongClick = arg; break;
		case "reviseToMapview":
			// {the script context, the Position}: the marker goes on the current map and its
			// Position hears of it.
			MapFragment map = MapFragment.current;
			if (map == null) {
				return false;
			}
			// Without an id, the marker is keyed by its identity hash.
			String key = id != null ? id : String.valueOf(System.identityHashCode(this));
			map.mapData.markers.put(key, this);
			map.addMarker(key);
			((Position) ((Object[]) arg)[1]).notifyChange();
			return true;
		default:
			break;
		}
		// Unknown names and all setters end here with null.
		return null;
	}
}
