/*
 * Routes posted event codes to the bridge object passed as the token, checking its type before
 * calling the matching handler. Tokens of the wrong type and unknown codes are ignored, and the
 * method always returns null.
 */
package com.calvolia.adapter.bridge;

public class EventDispatcher {
	
	public static Object dispatch(Object table, Object token, int e, Object params) {
		switch (e) {
		case 21: //APS pending message
			if(token instanceof MessageBridge){
				((MessageBridge)token).flushPending(params);
			}
			break;
			
		case 22: 
			if(token instanceof PhoneBookBridge){
				((PhoneBookBridge)token).notifyCallback();
			}
			break;
		case 23: 
			if(token instanceof TelephonyBridge){
				// Event 23 expects an Object array. Its first element must parse as an int status,
				// and its second becomes the name; a non-numeric status throws
				// NumberFormatException.
				Object[] param = (Object[])params;
				int status = Integer.parseInt(String.valueOf(param[0]));
				String name = String.valueOf(param[1]);
				((TelephonyBridge)token).onStateChanged(status,name);
			}
			break;
		case 25:
			if(token instanceof GalleryModule){
				((GalleryModule)token).notifyPickFinished((String)params);
			}
			break;
		case 27: //Accelerometer update
			if(token instanceof AccelerometerBridge){
				((AccelerometerBridge)token).notifyCallback();
			}
			break;
		}
		
		return null;
	}

}
