/*
 * Routes calls on native script functions to static handlers by op id, covering item, calendar,
 * contact and file-manager operations. Any unknown id goes to ScriptFunction. Each handler
 * receives the same args array and index, so the handler decides how the arguments are laid out.
 */
package com.calvolia.bridge;

import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;
import com.script.engine.core.ScriptScope;

class FunctionDispatcher extends ScriptFunction {

	public FunctionDispatcher(ScriptScope factory, int typeId, ScriptObject prototype,
			int index, int parCount) {
		super(factory, typeId, prototype, index, parCount);
	}

	@Override
	public void dispatch(int op, ScriptArray args, int index, int extra) {
		switch (op) {
		case 150007:
			ItemHandler.handleCall(op, args, index, extra);
			break;
		// CalendarItem
		case 180001:
			CalendarItem.handleCall(op, args, index, extra);
			break;
		case 180002:
			CalendarItem.handleApply(op, args, index, extra);
			break;
		case 300002:
			ContactModule.checkContact(op, args, index, extra);
			break;
		case 300003:
            ContactModule.existsContact(op, args, index, extra);
            break;
		case 300004:
            ContactModule.queryContacts(op, args, index, extra);
            break;
		case 300005:
			// clearContacts takes no arguments, so nothing is read from args and no result is
			// written.
			ContactModule.clearContacts();
			break;
		case 300007:
			ContactModule.isAttached(op, args, index, extra);
			break;
		// FileManager
		case 3400004:
			FileManager.release(op, args, index, extra);
			break;
		default:
			super.dispatch(op, args, index, extra);
		}
	}
}
