package com.calvolia.bridge;

import com.calvolia.adapter.AppContext;

public class ContactModule extends com.a.b.b.e {
    public static final com.a.b.b.e functions = new com.a.b.b.e(com.a.b.b.e.o_2)
							.a("setField", 300001, 3)
							.a("getFieldValue", 300006, 2)
							.a("addField", 300008, 2)
							.a("getFieldCount", 300009, 1);
    
    Object handle = null;
    
    public ContactModule() {
        super(functions);
        handle = CallDispatch.instance.processSrc( (byte)0x34, null, null, this, null );
    }
    
    public static void clearContacts() {
        AppContext.releaseContacts();
    }

    public static void checkContact(final int id, final com.a.b.b.f stack, final int base, final int nargs) {
        final Object arg = stack.e(base + 2);
        int result;
        if (arg != null && arg instanceof ContactModule) {
            final ContactModule contactModule = (ContactModule)arg;
            result = (("true".equals(CallDispatch.instance.processSrc( (byte)0x35, contactModule.handle, null, ContactModule.class, null)) ? 0 : -1));
        }
        else {
            result = -1;
        }
        stack.a(base, result);
    }
    
    public static void isAttached(final int id, final com.a.b.b.f stack, final int base, final int nargs) {
        final Object arg = stack.e(base + 2);
        boolean result;
        if (arg != null && arg instanceof ContactModule) {
            result = AppContext.isContactAttached((Object)((ContactModule)arg).handle);
        }
        else {
            result = false;
        }
        stack.a(base, result);
    }
    
    public static void existsContact(final int id, final com.a.b.b.f stack, final int base, final int nargs) {
        final String name = stack.f(base + 2);
        final Object processSrc = CallDispatch.instance.processSrc( (byte)0x36, name, null, ContactModule.class, null);                        
        stack.a(base, "true".equals(processSrc));
    }
    
    public static void queryContacts(final int id, final com.a.b.b.f stack, final int base, final int nargs) {
        com.a.b.b.f fields = null;
        Object processSrc = null;
    	if (nargs == 3) {
            final Object first = stack.e(base + 2);
            final Object second = stack.e(base + 3);
            final Object third = stack.e(base + 4);
            if (first instanceof com.a.b.b.f && second instanceof com.a.b.b.f && third instanceof String) {
                fields = (com.a.b.b.f)first;
                final com.a.b.b.f values = (com.a.b.b.f)second;
                
                final String s = (String)third;
                final int count = fields.a();
                final String[] fieldArray = new String[count];
                final String[] valueArray = new String[count];
                fields.a(fieldArray);
                values.a(valueArray);
                Object[] o = new Object[3];
                o[0] = fieldArray;
                o[1] = valueArray;
                o[2] = s;
                processSrc = CallDispatch.instance.processSrc((byte) 0x37, o, null, ContactModule.class, null);
            }
        }
        else if (nargs == 2) {
            final Object first = stack.e(base + 2);
            final Object second = stack.e(base + 3);
            if (first instanceof com.a.b.b.f && second instanceof com.a.b.b.f) {
                fields = (com.a.b.b.f)first;
                final com.a.b.b.f values = (com.a.b.b.f)second;
                final int count = fields.a();
                final String[] fieldArray = new String[count];
                final String[] valueArray = new String[count];
                fields.a(fieldArray);
                values.a(valueArray);
                processSrc = CallDispatch.instance.processSrc( (byte)0x37, new Object[] { fieldArray, valueArray }, null, ContactModule.class, null);
            }
            else if (first instanceof com.a.b.b.f && second instanceof String) {
                fields = (com.a.b.b.f)first;
                final String s2 = (String)second;
                final int count = fields.a();
                final String[] fieldArray = new String[count];
                fields.a(fieldArray);
                processSrc = CallDispatch.instance.processSrc((byte) 0x37, new Object[] { fieldArray, s2 }, null, ContactModule.class, null);
            }
        }
        else if (nargs == 1) {
            final Object first = stack.e(base + 2);
            if (first instanceof com.a.b.b.f) {
                fields = (com.a.b.b.f)first;
                final String[] fieldArray = new String[fields.a()];
                fields.a(fieldArray);
                processSrc = CallDispatch.instance.processSrc((byte) 0x37, new Object[] { fieldArray }, null, ContactModule.class, null);
            }
            else if (first instanceof String) {
                final String s3 = (String)first;
                processSrc = CallDispatch.instance.processSrc( (byte)0x37,new Object[]{s3},null,ContactModule.class,null);
            }
        }
        else {
        	processSrc = CallDispatch.instance.processSrc( (byte)0x37,null,null,ContactModule.class,null);
        }
        if (processSrc != null) {
            final Object[] handles = (Object[])processSrc;
            final int length = handles.length;
            final com.a.b.b.f contacts = new com.a.b.b.f();
            for (int i = 0; i < length; ++i) {
                final ContactModule contactModule = new ContactModule();
                contactModule.handle = handles[i];
                contacts.a(contacts.a(), contactModule);
            }
            stack.a(base, contacts);
        }
        else {
            stack.a(base, null);
        }
    }
    
    @Override
    public void a(final int id, final com.a.b.b.f stack, final int base, final int nargs) {
        switch (id) {
            case 300000: {
            	break;
            }
            case 300008:{
            	String src = stack.f(base + 2);
            	String data = stack.f(base+3);
            	stack.a(base,AppContext.addContactField(handle,src,data));
            	break;	
            }
            case 300001: {
            	   final String s = stack.f(base + 2);
                   final String data = stack.f(base + 3);
                   final int field_id = stack.b(base + 4);                   
                   stack.a(base,CallDispatch.instance.processCmd(null, (byte)0x43, new Object[]{handle,s,data,field_id}));
                   break;
            }
            
            case 300006: {
            	String src = stack.f(base + 2);
            	int field = stack.b(base + 3);
            	stack.a(base,(String)CallDispatch.instance.processSrc((byte)0x39, new Object[]{handle,src,field},null,this,null));
            	break;
            }
            
            case 300009:{
            	String src = stack.f(base + 2);
            	stack.a(base,AppContext.getContactFieldCount(handle,src));
            	break;
            }
            default: {
                super.a(id, stack, base, nargs);
                break;
            }
        }
    }
    
    @Override
    public String toString() {
        return "[object Contact]";
    }

}
