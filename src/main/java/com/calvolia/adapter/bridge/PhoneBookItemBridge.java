/*
 * Read-only script view of one PhoneBookItem. Every property number in the method table maps to a
 * getter on the wrapped item, and the getter's value is written to the result slot. Unknown
 * numbers return without writing anything and, unlike in the other bridges here, are not passed to
 * the superclass dispatch. The wrapped item is public and can be replaced after construction,
 * after which reads go to the new item.
 */
package com.calvolia.adapter.bridge;

import com.calvolia.adapter.ui.androidLayout.PhoneBookItem;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

public class PhoneBookItemBridge extends ScriptObject {
	public static final ScriptObject methodTable;
	static {
		// All fourteen entries use -1, the value this package gives to properties. Each number
		// from 570001 to 570014 has a matching case in dispatch.
		methodTable = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)
		.define("uid", 570001, -1)
		.define("photo", 570002, -1)
		.define("cname", 570003, -1)
		.define("namePY", 570004, -1)
		.define("level", 570005, -1)
		.define("email", 570006, -1)
		.define("mobile", 570007, -1)
		.define("organization", 570008, -1)
		.define("dialtime", 570009, -1)
		.define("dialtimes", 570010, -1)
		.define("dialmode", 570011, -1)
		.define("nameAtoZ", 570012, -1)
		.define("gender", 570013, -1)
		.define("nameInitial", 570014, -1);

	}

	public PhoneBookItemBridge(PhoneBookItem s) {
		super(methodTable);
		item = s;
	}

	/**
	 * Must not be null, because every property read calls a getter on it.
	 */
	public PhoneBookItem item;

	@Override
	public void dispatch(int methodNumber, ScriptArray dispatch, int index, int nargs) {
		switch (methodNumber) {
		case 570001: // uid -- [R]
			dispatch.set(index, item.getUid());
			return;
		case 570002: // photo -- [R]
			dispatch.set(index, item.getPhoto());
			return;
		case 570003: // cname -- [R]
			dispatch.set(index, item.getName());
			return;
		case 570004: // namePY -- [R]
			dispatch.set(index, item.getNamePinyin());
			return;
		case 570005: // level -- [R]
			dispatch.set(index, item.getLevel());
			return;
		case 570006: // email -- [R]
			dispatch.set(index, item.getEmail());
			return;
		case 570007: // mobile -- [R]
			dispatch.set(index, item.getMobile());
			return;
		case 570008: // organization -- [R]
			dispatch.set(index, item.getOrganization());
			return;
		case 570009: // dialtime -- [R]
			dispatch.set(index, item.getDialTime());
			return;
		case 570010: // dialtimes -- [R]
			dispatch.set(index, item.getDialTimes());
			return;
		case 570011: // dialmode -- [R]
			dispatch.set(index, item.getDialMode());
			return;
		case 570012: // nameAtoZ -- [R]
			dispatch.set(index, item.getNameAtoZ());
			return;
		case 570013: // gender -- [R]
			dispatch.set(index, item.getGender());
			return;
		case 570014: // nameInitial -- [R]
			dispatch.set(index, item.getNameInitial());
			return;
		// Unknown numbers end here, so the result slot stays unchanged and inherited members are
		// never looked up.
		default:
			return;
		}
	}
	
	@Override
	public String toString() {
		return "[object PhoneBookItem]";
	}


}
