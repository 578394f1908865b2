/*
 * Script wrapper around a class loaded by name through AppContext: load instantiates it, and the
 * other ids call its methods reflectively by name. The instance held in library is shared by every
 * later call, so load has to succeed first; while it is null, init, uninit, processMessage and
 * processMessageEx leave the result slot unwritten. String-array replies are copied into a script
 * array, and null or empty replies write null.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.AppContext;

public class LibraryModule extends com.script.engine.core.ScriptObject {
	
	public static final com.script.engine.core.ScriptObject functions = new com.script.engine.core.ScriptObject(com.script.engine.core.ScriptObject.OBJECT_PROTOTYPE)
							.define("init",360002,0)
							.define("load",360001,1)
							.define("processMessage",360004,2)
							.define("uninit",360003,0)
							.define("processMessageEx",360005,1);
	/**
	 * Null until loadLibrary yields an instance, and replaced by every later load.
	 */
	Object library = null;

    public LibraryModule() {
        super(functions);
    }
    
	@Override
	public void dispatch(int id, com.script.engine.core.ScriptArray p, int base, int nargs) {
		Object result;
		switch (id) {
			case 360001:
				// Success is judged only by whether an instance came back.
				loadLibrary(p.getString(base+2));
				if (library != null)
					p.set(base,true);
				else
					p.set(base,false);
				break;
			case 360002:
				if (library != null){
					// The reply goes through String.valueOf and parseInt with -1 as the fallback,
					// and any exception also writes -1; a null reply leaves the slot unwritten.
					result = AppContext.invokeMethod(library, "initialize", null, null);
					if (result != null){
						try {
							p.set(base,com.calvolia.util.ObjectUtils.parseInt(String.valueOf(result),-1));
						} catch (Exception e) {
							p.set(base,-1);
						}
					}
				}
				break;
				
			case 360003:
				if (library != null){
					result = AppContext.invokeMethod(library, "dispose", null, null);
					if (result != null){
						try {
							p.set(base,com.calvolia.util.ObjectUtils.parseInt(String.valueOf(result),-1));
						} catch (Exception e) {
							p.set(base,-1);
						}
					}
				}
				break;
				
			case 360004:
				{
					// The function id passes through AppContext.mapFunctionId, and the target
					// method must take an int and a parameter of the message's class.
					int funId = p.getInt(base + 2);
					String msg = p.getString(base + 3);
					if (library != null){
						result = AppContext.invokeMethod(library, "processMessage", new Class[]{int.class,msg.getClass()}, new Object[]{Integer.valueOf(AppContext.mapFunctionId(funId)),msg});
						// The reply is cast to String[]; {"a","b"} becomes a two-element script
						// array, while an empty array writes null.
						if (result != null && ((String[])result).length > 0){
							com.script.engine.core.ScriptArray _result = new com.script.engine.core.ScriptArray();
							for (int i = 0;i<((String[])result).length;i++){
								 _result.set(i, ((String[])result)[i]);
							}
							p.set(base, _result);
						} else {
							p.set(base, null);
						}
					}
				}
				break;
				
			case 360005:
				if (library != null){
					// All arguments from base + 2 onward form one String array, e.g. three
					// arguments give length 3, passed as the single parameter of processMessageEx.
					String[] msgs = new String[nargs];
					for (int i = 0; i < nargs; i++){
						msgs[i] = p.getString(base + 2 + i);
					}
					
					result = AppContext.invokeMethod(library,"processMessageEx",new Class[]{msgs.getClass()},new String[][]{msgs});
					if (result != null && ((String[])result).length > 0){
						com.script.engine.core.ScriptArray _result = new com.script.engine.core.ScriptArray();
						for (int i = 0;i<((String[])result).length;i++){
							 _result.set(i,((String[])result)[i]);
						}
						p.set(base,_result);
					}else {
						p.set(base,null);
					}
				}
			default:
				break;
		}
	}
	
	public void loadLibrary(String path){
		// Empty class and argument arrays select the no-argument constructor of the named class.
		library = AppContext.newInstance(path,new Class[0], new Object[0]);
	}
	
    @Override
    public String toString() {
        return "[object Library]";
    }
}
