package com.calvolia.bridge;

import com.calvolia.adapter.AppContext;

public class LibraryModule extends com.a.b.b.e {
	
	public static final com.a.b.b.e functions = new com.a.b.b.e(com.a.b.b.e.o_2)
							.a("init",360002,0)
							.a("load",360001,1)
							.a("processMessage",360004,2)
							.a("uninit",360003,0)
							.a("processMessageEx",360005,1);
	Object library = null;

    public LibraryModule() {
        super(functions);
    }
    
	@Override
	public void a(int index, com.a.b.b.f p, int p1, int nargs) {
		Object result;
		switch (index) {
			case 360001:
				loadLibrary(p.f(p1+2));
				if (library != null)
					p.a(p1,true);
				else
					p.a(p1,false);
				break;
			case 360002:
				if (library != null){
					result = AppContext.invokeMethod(library, "initialize", null, null);
					if (result != null){
						try {
							p.a(p1,com.calvolia.util.ObjectUtils.parseInt(String.valueOf(result),-1));
						} catch (Exception e) {
							p.a(p1,-1);
						}
					}
				}
				break;
				
			case 360003:
				if (library != null){
					result = AppContext.invokeMethod(library, "dispose", null, null);
					if (result != null){
						try {
							p.a(p1,com.calvolia.util.ObjectUtils.parseInt(String.valueOf(result),-1));
						} catch (Exception e) {
							p.a(p1,-1);
						}
					}
				}
				break;
				
			case 360004:
				{
					int funId = p.b(p1 + 2);
					String msg = p.f(p1 + 3);
					if (library != null){
						result = AppContext.invokeMethod(library, "processMessage", new Class[]{int.class,msg.getClass()}, new Object[]{Integer.valueOf(AppContext.mapFunctionId(funId)),msg});
						if (result != null && ((String[])result).length > 0){
							com.a.b.b.f _result = new com.a.b.b.f();
							for (int i = 0;i<((String[])result).length;i++){
								 _result.a(i, ((String[])result)[i]);
							}
							p.a(p1, _result);
						} else {
							p.a(p1, null);
						}
					}
				}
				break;
				
			case 360005:
				if (library != null){
					String[] msgs = new String[nargs];
					for (int i = 0; i < nargs; i++){
						msgs[i] = p.f(p1 + 2 + i);
					}
					
					result = AppContext.invokeMethod(library,"processMessageEx",new Class[]{msgs.getClass()},new String[][]{msgs});
					if (result != null && ((String[])result).length > 0){
						com.a.b.b.f _result = new com.a.b.b.f();
						for (int i = 0;i<((String[])result).length;i++){
							 _result.a(i,((String[])result)[i]);
						}
						p.a(p1,_result);
					}else {
						p.a(p1,null);
					}
				}
			default:
				break;
		}
	}
	
	public void loadLibrary(String path){
		library = AppContext.newInstance(path,new Class[0], new Object[0]);
	}
	
    @Override
    public String toString() {
        return "[object Library]";
    }
}
