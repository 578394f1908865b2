package com.calvolia.bridge;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.Logger;

class GpsModule extends com.a.b.b.e implements com.calvolia.event.CallbackListener {
    public static final com.a.b.b.e functions = new com.a.b.b.e(com.a.b.b.e.o_2)
							.a("start", 220001, 0)
							.a("stop", 220002, 0)
							.a("onStateChange", 220003, -1)
							.a("longitude", 220005, -1)
							.a("latitude", 220006, -1)
							.a("altitudes", 220008, -1)
							.a("online", 220011, -1)
							.a("speed", 220010, -1)
							.a("horinontalAccuracy", 220007, -1)
							.a("verticalAccuracy", 220009, -1)
							.a("opened", 220012, -1);

    private com.a.b.b.c_2 callback = null;
    private Object owner = null;

    public GpsModule() {
    	super(functions);
    	AppContext.invokeGps((com.calvolia.event.CallbackListener) null, "initGPS");
    }
    
    void notifyCallback() {
    	if ( callback != null ) {
	    	com.a.b.b.f p = new com.a.b.b.f();
	    	p.a( 0, owner );
	    	p.a( 1, owner );
	    	p.a( 2, callback );
	    	callback.a(p, 1, 0);
    	}
    } 
    
    @Override
    public void a(int index, com.a.b.b.f p, int base, int nargs) {
        Object o;
        switch (index) {
        case 220003:
            p.a(base, callback);
            break;
        case 220001:
        	String  ret = String.valueOf(AppContext.invokeGps(this, "start"));
        	if("0".equals(ret)){
        		p.a(base, 0.0);
        		Logger.log("MSC LOG", "gps start successful");
        	}
        	else{
        		p.a(base, -1.0d);
        		Logger.log("MSC LOG", "gps start faild");
        	}
            break;
        case 220002:
        	AppContext.invokeGps(this, "stop");
            break;
        case 220004:
            owner = CallDispatch.instance.processSrc( (byte)0x2A, null, null, this, null );
            callback = (com.a.b.b.c_2) p.e(base);
            break;
        case 220005:
        	o = AppContext.invokeGps(null, "longitude");
        	if(o == null){
        		p.a(base,null);
        	}else
        		p.a(base, Double.parseDouble((String)o));
        	break;
        case 220006:
        	o = AppContext.invokeGps(null, "latitude");
        	if(o == null){
        		p.a(base, null);
        	}else
        		p.a(base, Double.parseDouble((String)o));
        	break;
        case 220007:
        	o = AppContext.invokeGps(null, "horinontalAccuracy");
        	if(o == null){
        		p.a(base, null);
        	}else
        		p.a(base, Double.parseDouble((String)o));
        	break;
        case 220008:
        	o = AppContext.invokeGps(null, "altitudes");
        	if(o == null){
        		p.a(base, null);
        	}else
        		p.a(base, Double.parseDouble((String)o));
        	break;
        case 220009:
        	o = AppContext.invokeGps(null, "verticalAccuracy");
        	if(o == null){
        		p.a(base, null);
        	}else{
        		p.a(base, Double.parseDouble((String)o));
        	}
        	break;
        case 220010:
        	o = AppContext.invokeGps(null, "speed");
        	if(o == null){
        		p.a(base, null);
        	}else
        		p.a(base, Double.parseDouble((String)o));
        	break;
        case 220011:
        	ret = (String)AppContext.invokeGps(null, "online");
        	if(ret != null){
	        	p.a(base, "true".equals((String)ret));
	        	break;
        	}
        	p.a(base, false);
        	break;
        case 220012:
        	o = AppContext.invokeGps(null, "isopened");
        	p.a(base, "true".equals(o));
        	break;
        case 220000:
            break;
        default:
            super.a(index, p, base, nargs);
            break;
        }
    }
    
    @Override
    public Object onCallback(Object obj) {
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
