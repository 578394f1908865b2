/*
 * Exposes an accelerometer to scripts. The methods watch and cancel start and stop the
 * SensorListener, and the axis properties read its current values. onChanged holds a script
 * function. When an update arrives, dispatchUpdate posts event code 27, which is the code
 * EventDispatcher.dispatch hands back to notifyCallback on this same object. notifyCallback does
 * nothing until a script has assigned onChanged, because callback stays null until then.
 */
package com.calvolia.adapter.bridge;

import com.calvolia.adapter.sensor.SensorListener;
import com.calvolia.bridge.CallDispatch;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

public class AccelerometerBridge extends ScriptObject {
	public static final ScriptObject methodTable;
	static 
	{
		// Each entry binds a script name to the number that dispatch switches on. The trailing
		// value is 0 for the two methods and -1 for the properties.
		methodTable = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)
		.define("watch", 540001, 0)
		.define("cancel", 540002, 0)
		.define("onChanged", 540003, -1)
		.define("xAxis", 540005, -1)
		.define("yAxis", 540007, -1)
		.define("zAxis", 540008, -1);
	}

	public AccelerometerBridge(){
		super(methodTable);
	}
	
	Object target;
	ScriptFunction callback = null;
	/**
	 * The listener is built once per bridge and is given this bridge so that it can report back to
	 * it.
	 */
	SensorListener sensorListener = new SensorListener(this);

	public void notifyCallback(){
		if(callback != null){
			ScriptArray params = new ScriptArray();
			// Slots 0 and 1 hold the target captured when onChanged was set. Slot 2 holds the
			// function, and slot 3 holds the single argument passed to it, which is the bridge
			// itself.
			params.set(0, target);
			params.set(1, target);
			params.set(2, callback);
			params.set(3, this);
			callback.call(params, 1, 1);
		}
	}
	
	public static void dispatchUpdate(AccelerometerBridge bridge)
	{
		// Updates are dropped entirely while TelephonyBridge reports that it is disabled.
		if (TelephonyBridge.isEnabled())
			CallDispatch.postEvent(bridge.target, bridge, 27,bridge);
	}

	
	@Override
	public void dispatch(int methodNumber, ScriptArray dispatch, int index, int nargs) {
		switch (methodNumber) {
		default:
			super.dispatch(methodNumber, dispatch, index, nargs);
			return;
		case 540001: // [Method] watch
			dispatch.set(index,sensorListener.watch());
			return;
		case 540002: // [Method] cancel
			dispatch.set(index, sensorListener.cancel());
			return;
		case 540003: // [Property] onChanged -- [R]
			dispatch.set(index, callback);
			return;
		case 540004: // [Property] onChanged -- [W]
			// The target is taken from the host at the moment the script assigns the callback.
			// notifyCallback reuses it for every later update.
			target = CallDispatch.host.processSrc((byte) 42, null, null, this, null);
			callback = ((ScriptFunction) dispatch.getObject(index));
			return;
		case 540005: // [Property] xAxis -- [R]
			// Axis values are boxed as Integer before they are written back to the script.
			dispatch.set(index, Integer.valueOf(sensorListener.getX()));
			return;
		case 540007: // [Property] yAxis -- [R]
			dispatch.set(index, Integer.valueOf(sensorListener.getY()));
			return;
		case 540008: // [Property] zAxis -- [R]
			dispatch.set(index, Integer.valueOf(sensorListener.getZ()));
			return;
		}
	}
}
