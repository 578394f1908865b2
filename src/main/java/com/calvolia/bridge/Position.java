/*
 * Script view of a map marker. Each marker property read or write is forwarded by name to the
 * wrapped peer object, with fallback values when no peer exists. The peer is either passed to the
 * constructor or created by op 320000 from latitude and longitude strings, and dispose drops it.
 * An onRevised handler stored by the script is invoked through notifyChange, with the host-created
 * peer in the first two argument slots.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.AppContext;
import com.calvolia.api.PeerObject;
import com.calvolia.util.ObjectUtils;
import com.calvolia.widget.MapMarker;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

public class Position extends ScriptObject {

	/**
	 * Null until the constructor receives a PeerObject or op 320000 runs. While it is null, the
	 * text getters return "" and the setters do nothing.
	 */
	public PeerObject wrapped = null;

	/**
	 * Read and written through the onRevised ops 320029 and 320030. notifyChange returns early
	 * while it is null.
	 */
	protected ScriptFunction handler = null;

	public final static ScriptObject properties = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE).define(
			"longitude", 320003,-1).define("latitude", 320005,-1).define("img", 320007,-1).define(
			"caption", 320009,-1).define("onclick", 320022,-1).define("colorcaption", 320011,-1)
			.define("phone", 320013,-1).define("id", 320001,-1).define("href", 320015,-1).define("target", 320024,-1)
			.define("description", 320020,-1).define("onLongClick",320026,-1).define("reviseToMapview",320028,0).define("onRevised",320029,-1);

	public Position() {
		// The prototype is assigned directly after calling super with null, so the shared
		// properties table still backs each Position.
		super(null);
		prototype = properties;
	}

	/**
	 * Cross-bridge for JavaScript
	 */
	private Object peer = null;

	/**
	 * Longitude for this object
	 */
	double longitude = 0;

	/**
	 * Latitude for this object
	 */
	double latitude = 0;

	public Position(Object peer) {
		super(null);
		prototype = properties;

		// The peer field is obtained from the host, not from the argument. The argument becomes
		// wrapped only when it is a PeerObject, and any other value leaves wrapped null.
		this.peer = CallDispatch.host.processSrc((byte) 42, null, null, this, null);
		if (peer instanceof PeerObject) {
			wrapped = (PeerObject) peer;
		}
	}

	/**
	 * Calls the onRevised handler, if one is set.
	 */
	public void notifyChange() {
		if (handler == null)
			return;

		ScriptArray args = new ScriptArray();
		args.set(0, this.peer);
		args.set(1, this.peer);
		args.set(2, handler);

		handler.call(args, 1, 0);
	}

	@Override
	public void dispatch(int op, ScriptArray args, int index, int extra) {
		switch (op) {
		case 320000:
			// Latitude is read from index+2 and longitude from index+3, and both are handed to
			// MapMarker as strings.
			String latitude = args.getString(index + 2);
			String longitude = args.getString(index + 3);
			wrapped = new MapMarker(latitude, longitude);
			break;
		case 320001:
			if (wrapped != null) {
				String str = (String)wrapped.invoke(null, "id", -1, null);
				// A null or empty id writes nothing at index.
				if (str != null && !str.equals("")) {
					args.set(index, str);
				}
			}
			break;
		case 320002:
			if (wrapped != null) {
				wrapped.invoke(null, "setID", -1, args.getString(index));
			}
			break;
		case 320003:
			if (wrapped != null) {
				// The text returned by the peer is parsed with Double.parseDouble, so the peer has
				// to return numeric text. With no peer, the last parsed value is returned, or 0
				// for a new object.
				this.longitude = Double.parseDouble((String) wrapped.invoke(null,
						"longitude", -1, null));
			}
			args.set(index, this.longitude);
			break;
		case 320004:
			if (wrapped != null) {
				wrapped.invoke(null, "setLongitude", -1, args.getString(index));
			}
			break;
		case 320005:
			if (wrapped != null) {
				this.latitude = Double.parseDouble((String) wrapped.invoke(null,
						"latitude", -1, null));
			}
			args.set(index, this.latitude);
			break;
		case 320006:
			if (wrapped != null) {
				wrapped.invoke(null, "setLatitude", -1, args.getString(index));
			}
			break;
		case 320007:
			args.set(index, ((wrapped != null) ? (String) wrapped.invoke(null, "img",
					-1, null) : ""));
			break;
		case 320008:
			if (wrapped != null) {
				wrapped.invoke(null, "setImg", -1, args.getString(index));
			}
			break;
		case 320009:
			args.set(index, ((wrapped != null) ? (String) wrapped.invoke(null,
					"caption", -1, null) : ""));
			break;
		case 320010:
			if (wrapped != null) {
				wrapped.invoke(null, "setCaption", -1, args.getString(index));
			}
			break;
		case 320011:
			args.set(index, ((wrapped != null) ? (String) wrapped.invoke(null,
					"colorcaption", -1, null) : ""));
			break;
		case 320012:
			if (wrapped != null) {
				wrapped.invoke(null, "setColorcaption", -1, args.getString(index));
			}
			break;
		case 320013:
			args.set(index, ((wrapped != null) ? (String) wrapped.invoke(null,
					"phone", -1, null) : ""));
			break;
		case 320014:
			if (wrapped != null) {
				wrapped.invoke(null, "setPhone", -1, args.getString(index));
			}
			break;
		case 320015:
			args.set(index, ((wrapped != null) ? (String) wrapped.invoke(null, "href",
					-1, null) : ""));
			break;
		case 320016:
			if (wrapped != null) {
				wrapped.invoke(null, "setHref", -1, args.getString(index));
			}
			break;
		case 320017:
			args.set(
					index,
					((wrapped != null) ? ("true".equals(wrapped.invoke(
							null, "bleb", -1, null))) : true));
			break;
		case 320018:
			if (wrapped != null) {
				wrapped
						.invoke(null, "setBleb", -1, AppContext.formatBoolean(args.getBoolean(index)));
			}
			break;
		case 320020:
			args.set(index, ((wrapped != null) ? (String) wrapped.invoke(null,
					"description", -1, null) : ""));
			break;
		case 320021:
			if (wrapped != null) {
				wrapped.invoke(null, "setDescription", -1, args.getString(index));
			}
			break;
		case 320022:
			args.set(index, ((wrapped != null) ? (String) wrapped.invoke(null,
					"onclick", -1, null) : ""));
			break;
		case 320023:
			if (wrapped != null) {
				wrapped.invoke(null, "setOnclick", -1, args.getString(index));
			}
			break;
		case 320024:
			args.set(index, ((wrapped != null) ? (String) wrapped.invoke(null,
					"target", -1, null) : ""));
			break;
		case 320025:
			if (wrapped != null) {
				String myString = args.getString(index);
				// Only "_blank" and "_self" are accepted; anything else
				// falls back to "_self"
				if (!ObjectUtils.equals("_blank", myString)
						&& !ObjectUtils.equals("_self", myString)) {
					myString = "_self";
				}
				wrapped.invoke(null, "setTarget", -1, myString);
			}
			break;
		case 320026:
			args.set(index, ((wrapped != null) ? (String) wrapped.invoke(null,
					"onLongClick", -1, null) : ""));
			break;
		case 320027:
			if (wrapped != null) {
				// The raw object is passed rather than a string, unlike the other setters.
				wrapped.invoke(null, "setOnLongClick", -1, args.getObject(index));
			}
			break;
		case 320028:
			// The peer receives both the host peer and this Position, and its reply has to be a
			// Boolean. With no peer the result is false.
			args.set(index, ( (wrapped != null) ? ((Boolean) wrapped.invoke(null, "reviseToMapview", -1, new Object[]{peer , this})).booleanValue() : false ) );
			break;
		case 320029:
			args.set(index, this.handler );
		    break;
		case 320030:
			this.handler = (ScriptFunction) args.getObject(index);
			break;
		default:
			super.dispatch(op, args, index, extra);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// After disposal, the getters that read wrapped fall back to their defaults and the
		// matching setters are ignored.
		wrapped = null;
	}

	@Override
	public String toString() {
		return "[object Position]";
	}
}
