/*
 * Backs the script location object of a web window. Reading href asks the host for the owner's
 * current source, assigning a URL navigates the owner, and refresh loads the current source again.
 * owner is given at construction and is cast to WebWindowBase when navigating, so it has to be one
 * for assignment and refresh.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.AppContext;
import com.calvolia.config.SettingsStore;
import com.calvolia.link.Link;
import com.calvolia.link.LinkFactory;
import com.calvolia.link.RequestLink;
import com.calvolia.util.ObjectUtils;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

public class Location extends ScriptObject {
	public final static ScriptObject properties = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE).define(
			"href", 60001,-1).define("refresh",60003,0);

	
	Object owner;

	public Location(Object owner) {
		super(properties);
		this.owner = owner;
	}

	@Override
	public void dispatch(int op, ScriptArray args, int index, int extra) {
		switch (op) {
		case 60001:
			args.set(index, CallDispatch.host.processSrc((byte) 30, owner, null, this, null));
			break;
		case 60002:
			// assign a new URL to current location.
			String url = args.getString(index);
			// A null or empty URL is ignored, so assigning "" does not navigate.
			if (!ObjectUtils.isEmpty(url)) {
				Link link = null;
				if ( ObjectUtils.isNetUrl(url) ) {
					RequestLink requestLink = LinkFactory.create( SettingsStore.serviceName );
					// Network URLs are passed through unencoded. Other strings are resolved by
					// LinkFactory together with the service name.
					requestLink.setEncode( false );
					requestLink.setUrl( url );
					link = requestLink;
				} else {
					link = LinkFactory.create( url, SettingsStore.serviceName );
				}
				// Both kinds of link are set to immediate before the host processes them.
				link.setImmediate( true );
				CallDispatch.host.processHref(link, (WebWindowBase) owner);
			}
			break;
		case 60003:
			// refresh current page.
			RequestLink refreshLink = LinkFactory.create( SettingsStore.serviceName );
			refreshLink.setTarget("_self");
			String urlStr = (String)CallDispatch.host.processSrc((byte) 30, owner, null, this, null);
			refreshLink.setUrl(urlStr);
			refreshLink.reloadMode = 1;
			// A RefreshListener tied to this object is added before the host is asked to load the
			// current source again in the same window, "_self".
			AppContext.addListener("refresh", new RefreshListener(this));
			CallDispatch.host.processHref(refreshLink, (WebWindowBase) owner);
			break;
		default:
			super.dispatch(op, args, index, extra);
		}
	}

	@Override
	public String toString() {
		return "[object Location]";
	}
}
