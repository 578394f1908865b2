/*
 * Backs the SMSHandler script module: handleCall reads the number and text from the call's stack
 * and asks Android to open an SMS composer, leaving true or false in the result slot at base.
 */
package com.calvolia.bridge;

import android.content.Intent;
import android.net.Uri;

import com.calvolia.adapter.AppContext;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

/**
 * The SMSHandler module: SMSHandler.sendSmsInSys(number, text) opens the system SMS composer.
 */
class ItemHandler extends ScriptObject {
	static final ScriptObject functions = new ScriptObject(OBJECT_PROTOTYPE);

	private ItemHandler() {
		super(functions);
	}

	static ItemHandler newInstance() {
		return new ItemHandler();
	}

	/** sendSmsInSys(number, text): true once the composer is asked for, false without a number. */
	static void handleCall(int id, ScriptArray args, int base, int argc) {
		String number = args.getString(base + 2);
		if (number == null) {
			args.set(base, false);
			return;
		}
		// The number goes into an smsto: URI and the text into the sms_body extra;
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an activity.
		Intent compose = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)).putExtra("sms_body", args.getString(base + 3));
		AppContext.context.startActivity(compose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		args.set(base, true);
	}

	@Override
	public String toString() {
		return "[object SMSHandler]";
	}
}
