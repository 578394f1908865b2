/*
 * Builds the global scope for scripts and creates module objects on demand. buildRegistry creates
 * a new global object and installs one FunctionDispatcher per script constructor name, each
 * carrying a type id and a method table, with adapter modules registered partway through. Every
 * dispatcher gets the shared instance as its ScriptScope, so construction in a script comes back
 * to newInstance, which maps the type id to a new module object. invoke, bindScript and callMethod
 * pass straight to ScriptEngine with a context supplied by the caller.
 */
package com.calvolia.bridge;

import java.io.IOException;

public class ModuleRegistry implements com.script.engine.core.ScriptScope {
    /**
     * Shared scope handed to every dispatcher in buildRegistry, so all script constructors create
     * their modules through this object's newInstance.
     */
    public static ModuleRegistry instance = new ModuleRegistry();

    public ModuleRegistry() {
    }
    
    public static com.script.engine.core.ScriptObject getRegistry() {
        // Each call builds a new global object; nothing is cached, so two calls return independent
        // scopes.
        return buildRegistry();
    }
    
    /**
     * Evaluation errors are printed and swallowed, so a failing script and one that yields null
     * both return null.
     */
    public static Object invoke(String source, com.script.engine.core.ScriptObject context) {
        Object o = null;
        try {
            o = com.script.engine.core.ScriptEngine.eval(source, context);
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        return o;
    }
    
    /**
     * Unlike invoke, this lets ScriptException and IOException reach the caller.
     */
    public static void bindScript(String property, String source, com.script.engine.core.ScriptObject context) throws com.script.engine.core.ScriptException, IOException {
        com.script.engine.core.ScriptEngine.bind(property, source, context);
    }
    
    public static Object callMethod(String property, com.script.engine.core.ScriptObject context) {
        return com.script.engine.core.ScriptEngine.call(property, context);
    }
    
    public static com.script.engine.core.ScriptObject buildRegistry() {
        final com.script.engine.core.ScriptObject global = com.script.engine.core.ScriptEngine.createGlobal();
        // The type id given to each dispatcher needs a matching case in newInstance; for an id
        // without one, newInstance returns null.
        global.put("DOMParser", new FunctionDispatcher(instance, 140000, DOMParser.properties, 140000, 0));
        global.put("RegExp", new FunctionDispatcher(instance, 120000, RegExpObject.properties, 120000, 2));
        global.put("XMLHttpRequest", new FunctionDispatcher(ModuleRegistry.instance, 100000, XMLHttpRequestObject.functions, 100000, 0));
        // The sort constants sit on the constructor with the same values FsoModule stores on each
        // instance.
        global.put("Fso", new FunctionDispatcher(instance, 110000, FsoModule.functions, 110000, 0).put("SORTBY_FILENAME_DES", new Double(110002))
                .put("SORTBY_FILENAME_ASC", new Double(110001)));
        // define adds a function with its own id and argument count to the dispatcher, e.g.
        // sendSmsInSys as 150007 with 2 arguments, separate from the module's method table.
        global.put("SMSHandler", new FunctionDispatcher(instance, 150000, ItemHandler.functions, 150000, 0).define("sendSmsInSys", 150007, 2));
        global.put("Login", new FunctionDispatcher(instance, 190000, LoginModule.functions, 190000, 0));
        global.put("Calendar", new FunctionDispatcher(instance, 180000, CalendarItem.functions, 180000, 0).define("insert", 180001, 1).define("del", 180002, 1));
        global.put("GPS", new FunctionDispatcher(instance, 220000, GpsModule.functions, 220000, 0));
        // PositionInfo reuses the GPS id and table, so both names construct a GpsModule.
        global.put("PositionInfo", new FunctionDispatcher(instance, 220000, GpsModule.functions, 220000, 0));
        global.put("Search", new FunctionDispatcher(instance, 350000, SearchModule.functions, 350000, 0));
        global.put("Position", new FunctionDispatcher(instance, 320000, Position.properties, 320000, 0));
        global.put("Line", new FunctionDispatcher(instance, 330000, Line.properties, 330000, 2));
        global.put("Circle", new FunctionDispatcher(instance, 380000, Circle.functions, 380000, 2));
        global.put("Polyline", new FunctionDispatcher(instance, 520000, PolylineObject.properties, 520000, 1));
        global.put("Polygon", new FunctionDispatcher(instance, 530000, Polygon.properties, 530000, 1));
        global.put("Camera", new FunctionDispatcher(instance, 240000, CameraModule.functions, 240000, 0));
        global.put("Recorder", new FunctionDispatcher(instance, 250000, RecorderModule.functions, 250000, 0));
        global.put("DownloadTask", new FunctionDispatcher(instance, 410000, DownloadTask.functions, 410000, 0));
        // AddressBook is installed as a ready-made object rather than a dispatcher, so newInstance
        // has no case for it.
        global.put("AddressBook", new AddressBook());
        global.put("StyleSheet", new FunctionDispatcher(instance, 510000, StyleSheet.properties, 510000, 0));
        global.put("SUSManager", new FunctionDispatcher( instance, 260000, SusManager.functions, 260000, 0 ) );
        // Adapter-provided entries are added to this same global object at this point in the
        // sequence.
        com.calvolia.adapter.bridge.ModuleRegistry.registerModules(global);
        global.put("CallManager", new FunctionDispatcher(instance, 230000, CallManager.properties, 230000, 0));
        // Telephony reuses the CallManager id and table, so both names construct a CallManager.
        global.put("Telephony", new FunctionDispatcher(instance, 230000, CallManager.properties, 230000, 0));
        // The defined ids 300002 to 300007 belong to the constructor object and differ from the
        // instance ids in ContactModule.functions.
        global.put("Contact", new FunctionDispatcher(instance, 300000, ContactModule.functions, 300000, 0).define("insert", 300002, 1).define("exist", 300003, 1).define("query",
                300004,2).define("del",
                300007,1).define("openSysContactList", 300005, 0));
        // The defined id is 3400004, seven digits long, unlike the dispatcher's own 340000.
        global.put("FileManager", new FunctionDispatcher(instance,340000,FileManager.properties,340000,0).define("openSysFileManager", 3400004, 0));
        global.put("Library",new FunctionDispatcher(instance,360000,LibraryModule.functions,360000,0));
        // Log and Trace are built directly with their function ids defined on the object, so
        // newInstance has no case for them.
        global.put("Log", new LogModule()
	    .define("write", 370001, 0)
	    .define("turnon", 370002, 0)
	    .define("turnoff", 370003, 0)
	    .define("isturnon",370004,0));
        global.put("Trace", new Trace()
	    .define("verbose", 400001, 0)
	    .define("debug", 400002, 0)
	    .define("inf", 400003, 0)
	    .define("warn",400004,0)
	    .define("error",400005,0));
        // The adapter modules' ids 470000, 540000 and 550000 have matching cases in newInstance.
        global.put("Mail", new FunctionDispatcher(instance, 470000, com.calvolia.adapter.mail.MailModule.functions, 470000, 3));
        global.put("Accelerometer", new FunctionDispatcher(instance, 540000, com.calvolia.adapter.bridge.AccelerometerBridge.methodTable, 540000, 0));
        global.put("DataBase", new FunctionDispatcher(instance, 550000, com.calvolia.adapter.bridge.DatabaseBridge.methodTable, 550000, 0));
        return global;
    }
    
    @Override
    public com.script.engine.core.ScriptObject newInstance(final int typeId, final com.script.engine.core.ScriptObject prototype) {
        com.script.engine.core.ScriptObject module = null;
        switch (typeId) {
            case 100000:
            	module = new XMLHttpRequestObject(prototype);
                break;
            case 110000:
                module = new FsoModule();
                break;
            case 120000:
                module = new RegExpObject();
                break;
            case 140000:
                module = new DOMParser();
                break;
            case 150000:
                module = ItemHandler.newInstance();
                break;
            case 180000:
                module = new CalendarItem();
                break;
            case 190000:
                module = new LoginModule();
                break;
            case 220000:
                module = new GpsModule();
                break;
            case 230000:
                module = new CallManager();
                break;
            case 240000:
                module = new CameraModule();
                break;
            case 250000:
            	module = new RecorderModule();
            	break;
            case 260000:
            	module = new SusManager();
            	break;
            case 300000:
                module = new ContactModule();
                break;
            case 320000:
                module = new Position();
                break;
            case 330000:
                module = new Line();
                break;
            case 340000:
            	module = new FileManager();
            	break;
            case 350000:
                // Each SearchModule is built around a new SearchWidget.
                module = new SearchModule( new com.calvolia.widget.SearchWidget() );
                break;
            case 360000:
            	module = new LibraryModule();
            	break;
            case 380000:
            	module = new Circle();
                break;
            case 410000:
                module = new DownloadTask();
                break;
            case 510000:
                module = new StyleSheet();
                break;
            case 520000:
            	module = new PolylineObject();
            	break;
            case 530000:
            	module = new Polygon();
            	break;
            case 440000:
            	module = com.calvolia.adapter.bridge.SttModule.getInstance();
            	break;
            case 470000:
            	module = new com.calvolia.adapter.mail.MailModule();
            	break;
            case 540000:
            	module = new com.calvolia.adapter.bridge.AccelerometerBridge();
            	break;
            case 550000:
            	module = new com.calvolia.adapter.bridge.DatabaseBridge();
            	break;
            default:
                module = null;
                break;
        }
        return module;
    }
}
