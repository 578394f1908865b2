/*
 * Exposes contact records to scripts: each instance wraps an opaque handle obtained from the host,
 * and script calls on an instance reach it through dispatch by numeric id. The static methods
 * serve calls that work without an instance (check, attached, exists, query), read their arguments
 * from the script stack starting at base + 2, and write their result into slot base. queryContacts
 * turns the host's array of handles into a script array of new ContactModule wrappers, each
 * replacing the handle its constructor fetched. clearContacts releases the contacts held by the
 * application context.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.AppContext;

public class ContactModule extends com.script.engine.core.ScriptObject {
    /**
     * Maps script method names to dispatch ids and declared argument counts; every id here needs a
     * matching case in dispatch, otherwise the call falls through to the superclass.
     */
    public static final com.script.engine.core.ScriptObject functions = new com.script.engine.core.ScriptObject(com.script.engine.core.ScriptObject.OBJECT_PROTOTYPE)
							.define("setField", 300001, 3)
							.define("getFieldValue", 300006, 2)
							.define("addField", 300008, 2)
							.define("getFieldCount", 300009, 1);
    
    /**
     * Host-side reference for this contact, passed back to the host or AppContext on every
     * instance call and overwritten by queryContacts right after construction.
     */
    Object handle = null;
    
    public ContactModule() {
        super(functions);
        // Every construction asks the host for a handle with request 0x34, so the wrappers built
        // in queryContacts also make this call once before their handle is replaced.
        handle = CallDispatch.host.processSrc( (byte)0x34, null, null, this, null );
    }
    
    public static void clearContacts() {
        AppContext.releaseContacts();
    }

    /**
     * Writes 0 when the argument is a ContactModule whose handle the host answers with the string
     * "true" for request 0x35, and -1 in every other case, including a null or non-contact
     * argument.
     */
    public static void checkContact(final int id, final com.script.engine.core.ScriptArray stack, final int base, final int nargs) {
        final Object arg = stack.getObject(base + 2);
        int result;
        if (arg != null && arg instanceof ContactModule) {
            final ContactModule contactModule = (ContactModule)arg;
            result = (("true".equals(CallDispatch.host.processSrc( (byte)0x35, contactModule.handle, null, ContactModule.class, null)) ? 0 : -1));
        }
        else {
            result = -1;
        }
        stack.set(base, result);
    }
    
    /**
     * Writes a boolean; an argument that is not a ContactModule yields false without consulting
     * AppContext.
     */
    public static void isAttached(final int id, final com.script.engine.core.ScriptArray stack, final int base, final int nargs) {
        final Object arg = stack.getObject(base + 2);
        boolean result;
        if (arg != null && arg instanceof ContactModule) {
            result = AppContext.isContactAttached(((ContactModule)arg).handle);
        }
        else {
            result = false;
        }
        stack.set(base, result);
    }
    
    /**
     * Looks the name up with request 0x36; only a reply equal to "true" yields true, so a null or
     * any other reply writes false.
     */
    public static void existsContact(final int id, final com.script.engine.core.ScriptArray stack, final int base, final int nargs) {
        final String name = stack.getString(base + 2);
        final Object processSrc = CallDispatch.host.processSrc( (byte)0x36, name, null, ContactModule.class, null);                        
        stack.set(base, "true".equals(processSrc));
    }
    
    /**
     * Picks the query shape from the argument count: three arguments are a field array, a value
     * array and a string; two are two arrays or an array and a string; one is an array or a
     * string; any other count sends null. Argument types that match none of these leave the reply
     * null, and null is written to the result slot.
     */
    public static void queryContacts(final int id, final com.script.engine.core.ScriptArray stack, final int base, final int nargs) {
        com.script.engine.core.ScriptArray fields = null;
        Object processSrc = null;
    	if (nargs == 3) {
            final Object first = stack.getObject(base + 2);
            final Object second = stack.getObject(base + 3);
            final Object third = stack.getObject(base + 4);
            if (first instanceof com.script.engine.core.ScriptArray && second instanceof com.script.engine.core.ScriptArray && third instanceof String) {
                fields = (com.script.engine.core.ScriptArray)first;
                final com.script.engine.core.ScriptArray values = (com.script.engine.core.ScriptArray)second;
                
                // Both arrays are sized by the field count, so the host always receives two arrays
                // of the same length whose entries pair up by index.
                final int count = fields.size();
                final String[] fieldArray = new String[count];
                final String[] valueArray = new String[count];
                fields.copyInto(fieldArray);
                values.copyInto(valueArray);
                Object[] o = new Object[3];
                o[0] = fieldArray;
                o[1] = valueArray;
                o[2] = third;
                processSrc = CallDispatch.host.processSrc((byte) 0x37, o, null, ContactModule.class, null);
            }
        }
        else if (nargs == 2) {
            final Object first = stack.getObject(base + 2);
            final Object second = stack.getObject(base + 3);
            if (first instanceof com.script.engine.core.ScriptArray && second instanceof com.script.engine.core.ScriptArray) {
                fields = (com.script.engine.core.ScriptArray)first;
                final com.script.engine.core.ScriptArray values = (com.script.engine.core.ScriptArray)second;
                final int count = fields.size();
                final String[] fieldArray = new String[count];
                final String[] valueArray = new String[count];
                fields.copyInto(fieldArray);
                values.copyInto(valueArray);
                processSrc = CallDispatch.host.processSrc( (byte)0x37, new Object[] { fieldArray, valueArray }, null, ContactModule.class, null);
            }
            else if (first instanceof com.script.engine.core.ScriptArray && second instanceof String) {
                fields = (com.script.engine.core.ScriptArray)first;
                final int count = fields.size();
                final String[] fieldArray = new String[count];
                fields.copyInto(fieldArray);
                processSrc = CallDispatch.host.processSrc((byte) 0x37, new Object[] { fieldArray, second }, null, ContactModule.class, null);
            }
        }
        else if (nargs == 1) {
            final Object first = stack.getObject(base + 2);
            if (first instanceof com.script.engine.core.ScriptArray) {
                fields = (com.script.engine.core.ScriptArray)first;
                final String[] fieldArray = new String[fields.size()];
                fields.copyInto(fieldArray);
                processSrc = CallDispatch.host.processSrc((byte) 0x37, new Object[] { fieldArray }, null, ContactModule.class, null);
            }
            else if (first instanceof String) {
                processSrc = CallDispatch.host.processSrc( (byte)0x37,new Object[]{first},null,ContactModule.class,null);
            }
        }
        else {
        	processSrc = CallDispatch.host.processSrc( (byte)0x37,null,null,ContactModule.class,null);
        }
        // The host reply must be an Object[] of handles; a reply of three handles gives a script
        // array of three wrappers in the same order.
        if (processSrc != null) {
            final Object[] handles = (Object[])processSrc;
            final int length = handles.length;
            final com.script.engine.core.ScriptArray contacts = new com.script.engine.core.ScriptArray();
            for (int i = 0; i < length; ++i) {
                final ContactModule contactModule = new ContactModule();
                contactModule.handle = handles[i];
                // Using the current size as the index appends, so the wrappers keep the order of
                // the handles.
                contacts.set(contacts.size(), contactModule);
            }
            stack.set(base, contacts);
        }
        else {
            stack.set(base, null);
        }
    }
    
    @Override
    public void dispatch(final int id, final com.script.engine.core.ScriptArray stack, final int base, final int nargs) {
        // Instance calls read their arguments from base + 2 onward and store the reply in slot
        // base; id 300000 does nothing and leaves the slot untouched.
        switch (id) {
            case 300000: {
            	break;
            }
            case 300008:{
            	String src = stack.getString(base + 2);
            	String data = stack.getString(base+3);
            	// Both the field name and the value are read as strings, and AppContext's reply is
            	// written as the result.
            	stack.set(base,AppContext.addContactField(handle,src,data));
            	break;	
            }
            case 300001: {
            	   final String src = stack.getString(base + 2);
                   final String data = stack.getString(base + 3);
                   final int fieldId = stack.getInt(base + 4);                   
                   // The host receives this contact's handle, the field name, the value and the
                   // field index as command 0x43, and its reply is returned unchanged.
                   stack.set(base,CallDispatch.host.processCmd(null, (byte)0x43, new Object[]{handle,src,data,fieldId}));
                   break;
            }
            
            case 300006: {
            	String src = stack.getString(base + 2);
            	int field = stack.getInt(base + 3);
            	// The reply to request 0x39 is cast to String, so the host must answer with a
            	// String or null.
            	stack.set(base,(String)CallDispatch.host.processSrc((byte)0x39, new Object[]{handle,src,field},null,this,null));
            	break;
            }
            
            case 300009:{
            	String src = stack.getString(base + 2);
            	// Returns the count AppContext reports for the named field on this contact's
            	// handle.
            	stack.set(base,AppContext.getContactFieldCount(handle,src));
            	break;
            }
            default: {
                super.dispatch(id, stack, base, nargs);
                break;
            }
        }
    }
    
    @Override
    public String toString() {
        return "[object Contact]";
    }

}
