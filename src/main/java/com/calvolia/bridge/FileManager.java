/*
 * Lets scripts open a native file dialog and receive the chosen file names through a script
 * callback. A script stores a function through the onConfirm property and calls open with a
 * boolean. ScreenManager later reports the selection to onCallback, which invokes that function.
 * The handler field is the state shared by dispatch and onCallback, so it has to be set before the
 * dialog returns or nothing is delivered.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.AppContext;
import com.calvolia.api.CallbackListener;
import com.calvolia.widget.ScreenManager;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

class FileManager extends ScriptObject implements CallbackListener {

	public final static ScriptObject properties = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)
			.define("onConfirm", 3400001,-1).define("open", 3400003,1);

	ScriptFunction handler = null;

	public FileManager() {
		super(properties);
		// properties is static, so scripts find the most recently constructed FileManager under
		// this name.
		properties.put("FileManager", this);
	}

	public static void release(int op, ScriptArray args, int index, int extra) {
		AppContext.release();
	}

	@Override
	public void dispatch(int op, ScriptArray args, int index, int extra) {
		switch (op) {
		case 340000:
			break;
		case 3400001:
			args.set(index, handler);
			break;
		case 3400002:
			handler = (ScriptFunction) args.getObject(index);
			break;
		case 3400003:
			// An argument that is not a Boolean opens no dialog. true selects dialog type 6 and
			// false selects type 5.
			Object param = args.getObject(index + 2);
			if (param != null && param instanceof Boolean) {
				if (((Boolean) param).booleanValue()) {
					ScreenManager.getInstance().showDialog(this, (byte) 6, null, false, true,
							null, null, false);
				} else {
					ScreenManager.getInstance().showDialog(this, (byte) 5,  null,
							false, true, null, null, false);
				}
			}
			break;
		default:
			super.dispatch(op, args, index, extra);
		}
	}

	@Override
	public Object onCallback(Object obj) {
		if (handler != null) {
			Object currentScreen = ScreenManager.getActive().screen;
			ScriptArray args = new ScriptArray();
			args.set(0, currentScreen);
			args.set(1, currentScreen);
			args.set(2, handler);
			// A String[] is copied element by element in order, and a plain String is passed as
			// is. Any other result leaves slot 3 unset.
			if (obj instanceof String[]  ) {
				ScriptArray array = new ScriptArray();
				String[] files = (String[]) obj;
				for (int i = 0; i < files.length; i++) {
					array.set(array.size(),files[i]);
				}
				args.set(3, array);
			} else if ( obj instanceof String ){
				args.set(3, obj);
			}
			handler.call(args, 1, 1);
		}
		return null;
	}
}
