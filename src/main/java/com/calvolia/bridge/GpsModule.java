/*
 * Script GPS object backed by AppContext.invokeGps: construction initialises GPS, start and stop
 * switch it, and each reading is fetched by name on demand and parsed from a string to a double.
 * State changes reach scripts through onCallback, which posts event 6 to the owner object obtained
 * when id 220004 stores a callback. notifyCallback instead calls the stored script function
 * directly. callback and owner stay null until id 220004 is dispatched.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.Logger;

class GpsModule extends com.script.engine.core.ScriptObject implements com.calvolia.api.CallbackListener {
    public static final com.script.engine.core.ScriptObject functions = new com.script.engine.core.ScriptObject(com.script.engine.core.ScriptObject.OBJECT_PROTOTYPE)
							.define("start", 220001, 0)
							.define("stop", 220002, 0)
							.define("onStateChange", 220003, -1)
							.define("longitude", 220005, -1)
							.define("latitude", 220006, -1)
							.define("altitudes", 220008, -1)
							.define("online", 220011, -1)
							.define("speed", 220010, -1)
							.define("horinontalAccuracy", 220007, -1)
							.define("verticalAccuracy", 220009, -1)
							.define("opened", 220012, -1);

    /**
     * Set by id 220004 and returned by id 220003; while it is null notifyCallback does nothing.
     */
    private com.script.engine.core.ScriptFunction callback = null;
    /**
     * Obtained from the host with request 0x2A when the callback is stored; used as the target of
     * posted events and the first two slots of the callback's arguments.
     */
    private Object owner = null;

    public GpsModule() {
    	super(functions);
    	AppContext.invokeGps(null, "initGPS");
    }
    
    void notifyCallback() {
    	if ( callback != null ) {
	    	// Slots 0 and 1 hold owner and slot 2 the function itself; call gets base 1 and zero
	    	// arguments.
	    	com.script.engine.core.ScriptArray p = new com.script.engine.core.ScriptArray();
	    	p.set( 0, owner );
	    	p.set( 1, owner );
	    	p.set( 2, callback );
	    	callback.call(p, 1, 0);
    	}
    } 
    
    @Override
    public void dispatch(int id, com.script.engine.core.ScriptArray p, int base, int nargs) {
        Object o;
        switch (id) {
        case 220003:
            p.set(base, callback);
            break;
        case 220001:
        	// String.valueOf turns a null reply into "null", so only a reply equal to "0" counts
        	// as success and writes 0.0; anything else writes -1.0.
        	String  ret = String.valueOf(AppContext.invokeGps(this, "start"));
        	if("0".equals(ret)){
        		p.set(base, 0.0);
        		Logger.log("MSC LOG", "gps start successful");
        	}
        	else{
        		p.set(base, -1.0d);
        		Logger.log("MSC LOG", "gps start faild");
        	}
            break;
        case 220002:
        	AppContext.invokeGps(this, "stop");
            break;
        case 220004:
            owner = CallDispatch.host.processSrc( (byte)0x2A, null, null, this, null );
            // The function is taken from slot base itself, not from base + 2.
            callback = (com.script.engine.core.ScriptFunction) p.getObject(base);
            break;
        case 220005:
        	o = AppContext.invokeGps(null, "longitude");
        	if(o == null){
        		p.set(base,null);
        	}else
        		p.set(base, Double.parseDouble((String)o));
        	break;
        case 220006:
        	o = AppContext.invokeGps(null, "latitude");
        	if(o == null){
        		p.set(base, null);
        	}else
        		p.set(base, Double.parseDouble((String)o));
        	break;
        case 220007:
        	o = AppContext.invokeGps(null, "horinontalAccuracy");
        	if(o == null){
        		p.set(base, null);
        	}else
        		p.set(base, Double.parseDouble((String)o));
        	break;
        case 220008:
        	o = AppContext.invokeGps(null, "altitudes");
        	if(o == null){
        		p.set(base, null);
        	}else
        		p.set(base, Double.parseDouble((String)o));
        	break;
        case 220009:
        	o = AppContext.invokeGps(null, "verticalAccuracy");
        	if(o == null){
        		p.set(base, null);
        	}else{
        		p.set(base, Double.parseDouble((String)o));
        	}
        	break;
        case 220010:
        	o = AppContext.invokeGps(null, "speed");
        	if(o == null){
        		p.set(base, null);
        	}else
        		p.set(base, Double.parseDouble((String)o));
        	break;
        case 220011:
        	// The reply is cast to String, so only a String or null is accepted; null writes
        	// false.
        	ret = (String)AppContext.invokeGps(null, "online");
        	if(ret != null){
	        	p.set(base, "true".equals(ret));
	        	break;
        	}
        	p.set(base, false);
        	break;
        case 220012:
        	o = AppContext.invokeGps(null, "isopened");
        	// The reply is compared with "true" without a cast, so null or any other value writes
        	// false.
        	p.set(base, "true".equals(o));
        	break;
        case 220000:
            break;
        default:
            super.dispatch(id, p, base, nargs);
            break;
        }
    }
    
    @Override
    public Object onCallback(Object obj) {
        // Only a null argument posts event 6: "0" passes the outer test but fails the inner one,
        // and any other value is ignored. The method always returns null.
        if (obj == null || "0".equals(obj)) {
        	if(!"0".equals(obj)){
        		Logger.debug("gps callback");
        		CallDispatch.postEvent(owner, this, 6, null);
        	}

        }
        return null;
    }
    
    @Override
    public String toString() {
        return "[object GPS]";
    }
}
