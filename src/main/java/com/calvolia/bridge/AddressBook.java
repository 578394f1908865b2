/*
 * Exposes a script object with one method, id 160033, that returns a new ContactModule.
 * Constructing it also stores a fresh CalendarItem on the shared prototype.
 */
package com.calvolia.bridge;

import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

class AddressBook extends ScriptObject {

	static final ScriptObject properties = new ScriptObject(OBJECT_PROTOTYPE)
			.define("createAddressBookItem", 160033,0);

	AddressBook() {
		super(properties);
		// properties is static, so each new AddressBook replaces the CalendarItem that every
		// instance sees.
		properties.put("CalendarItem", new CalendarItem());
	}

	@Override
	public void dispatch(int op, ScriptArray args, int index, int extra) {
		// There is no default branch, so ops other than 160033 are not passed to ScriptObject.
		switch (op) {
		case 160033:
			args.set(index, new ContactModule());
			break;
		}
	}
}
