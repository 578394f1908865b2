/*
 * Singleton script interface to the ContactManager. Counts, types, contact lists and the default
 * contact type are read from the manager, and change listening can be switched on or off. Contact
 * lists come back as script arrays, with each Contact wrapped in a WifiModule. A script onchange
 * function is stored together with the target captured when it was set. Event 22 from
 * EventDispatcher calls notifyCallback, which runs that function with no arguments.
 */
package com.calvolia.adapter.bridge;

import com.calvolia.adapter.device.Contact;
import com.calvolia.adapter.data.ContactManager;
import com.calvolia.bridge.CallDispatch;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

import java.util.List;

public class PhoneBookBridge extends ScriptObject{
	private static PhoneBookBridge instance;
	private static final ScriptObject methodTable = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE);
	private PhoneBookBridge(){
		super(methodTable);
	}
	public static PhoneBookBridge getInstance(){
		if(instance == null){
			instance = new PhoneBookBridge();
		}
		return instance;
	}

	private ContactManager phoneBookManager = ContactManager.getInstance();  
	Object target;
	ScriptFunction callback = null;

	@Override
	public void dispatch(int methodNumber, ScriptArray dispatch, int rt, int paramCount){ 
		switch(methodNumber){
		// contacts count
		case 450001:
			// The count is returned as a double.
			dispatch.set(rt, (double) phoneBookManager.getContactsCount());
			break;
		// type
		case 450003:
			dispatch.set(rt,phoneBookManager.getType());
			break;
		// all contacts
		case 450007:
			List contacts = phoneBookManager.getAllContacts();
			ScriptArray resultSets = new ScriptArray();
			// Each index in the returned array matches the same index in the manager's list, so an
			// empty list yields an empty array.
			for (int i = 0, size = contacts.size(); i < size; i++) {
                resultSets.set(i, new WifiModule((Contact) contacts.get(i)));
            }
			dispatch.set(rt, resultSets);
			break;
		// register change listener
		case 450008:
			// Registration and unregistration write nothing to the result slot.
			phoneBookManager.registerChangeListener();
			break;
		// unregister change listener
		case 450009:
			phoneBookManager.unregisterChangeListener();
			break;
		// contacts by type
		case 450010:
			List contactsT = phoneBookManager.getContactsByType();
			ScriptArray resultSetsT = new ScriptArray();
			for (int i = 0, size = contactsT.size(); i < size; i++) {
				resultSetsT.set(i, new WifiModule((Contact) contactsT.get(i)));
            }
			dispatch.set(rt, resultSetsT);
			break;
		// set default contacts type
		case 450012:
			// The category arrives as a double and is truncated to an int, so 2.9 selects category
			// 2.
			double selectCategory = dispatch.getDouble(rt+2);
			phoneBookManager.setDefaultContactsType((int)selectCategory);
			break;
		// default contacts type
		case 450014:
			dispatch.set(rt, Integer.valueOf(phoneBookManager.getDefaultContactsType()));
			break;
		case 450015:
			dispatch.set(rt, phoneBookManager.getCurrentType());
			break;
		// onchange
		case 450016: // onchange -- [R]
			dispatch.set(rt, callback); 
			break;
		case 450017: // onchange -- [W]
			// The target is taken from the host when the script assigns onchange, and every later
			// notification reuses it.
			target = CallDispatch.host.processSrc((byte) 42, null, null, this, null);
			callback = ((ScriptFunction) dispatch.getObject(rt));
			break;
		default:
			super.dispatch(methodNumber, dispatch, rt,  paramCount);  
			break;
		}
	}
	
	///////////////////////////////////////
	//    回调通知
	public void notifyCallback(){
		if(callback != null){
			ScriptArray params = new ScriptArray();
			params.set(0, target);
			params.set(1, target);
			params.set(2, callback);
			// Only the target and the function are placed in params. The final 0 matches the fact
			// that there are no arguments after slot 2.
			callback.call(params, 1, 0);
		}
	}
	
}
