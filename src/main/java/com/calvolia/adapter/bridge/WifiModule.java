/*
 * Exposes the Wi-Fi fields of a Contact object to script as six read-only properties. The shared
 * descriptor defines the property ids, dispatch answers each id from the wrapped object, and
 * unknown ids fall through to ScriptObject.
 */
package com.calvolia.adapter.bridge;

import com.calvolia.adapter.device.Contact;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

/**
 * wifi信号模块
 *
 */
class WifiModule 
	extends ScriptObject {
	
	private static final ScriptObject descriptor = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)
	.define("bssid", 451001, -1)
	.define("ssid", 451002, -1)
	.define("priority", 451003, -1)
	.define("security", 451004, -1)
	.define("networkid", 451005, -1)
	.define("hasPassword", 451006, -1);

	private Contact wifi;

	
	public WifiModule(Contact wifi) {
		super(descriptor);
		this.wifi = wifi;
	}
	
	@Override
	public void dispatch(
			int msgType,
			ScriptArray args,
			int baseIdx,
			int argLength) {
		
		switch (msgType) {
		case 451001: { // bssid
			args.set(baseIdx, wifi.getBssid());
			break;
		}
		case 451002: { // ssid
			args.set(baseIdx, wifi.getSsid());
			break;
		}
		case 451003: { // priority
			// Integer values are widened to double before they are handed back, as networkid is
			// below.
			args.set(baseIdx, (double) wifi.getPriority());
			break;
		}
		case 451004: { // security
			args.set(baseIdx, wifi.getSecurity());
			break;
		}
		case 451005: { // networkid
			args.set(baseIdx, (double) wifi.getNetworkId());
			break;
		}
		case 451006: { // hasPassword
			args.set(baseIdx, wifi.hasPassword());
			break;
		}
		default:
			super.dispatch(msgType, args, baseIdx,
					argLength);
			break;
		}
		
	}

}
