/*
 * A read-only view over a column map that keeps the caller's map rather than a copy. Each getter
 * looks up one key and returns null when that column is absent. The keys are case-sensitive and
 * mix styles: getDialTime reads "dialtime", while getNamePinyin reads "namePinyin".
 */
package com.calvolia.adapter.ui.androidLayout;

import java.util.Map;

/**
 * An entry of the phone book or of the recent calls: its values by column name (uid, photo, name,
 * namePinyin, level, email, mobile, organization, dialtime, dialtimes, dialmode, nameAtoZ, gender,
 * nameInitial).
 */
public class PhoneBookItem {
	private final Map<String, String> values;

	/**
	 * A null map makes every getter throw NullPointerException.
	 */
	public PhoneBookItem(Map<String, String> values) {
		this.values = values;
	}

	public String getUid() {
		return values.get("uid");
	}

	public String getPhoto() {
		return values.get("photo");
	}

	public String getName() {
		return values.get("name");
	}

	public String getNamePinyin() {
		return values.get("namePinyin");
	}

	public String getLevel() {
		return values.get("level");
	}

	public String getEmail() {
		return values.get("email");
	}

	public String getMobile() {
		return values.get("mobile");
	}

	public String getOrganization() {
		return values.get("organization");
	}

	public String getDialTime() {
		return values.get("dialtime");
	}

	public String getDialTimes() {
		return values.get("dialtimes");
	}

	public String getDialMode() {
		return values.get("dialmode");
	}

	public String getNameAtoZ() {
		return values.get("nameAtoZ");
	}

	public String getGender() {
		return values.get("gender");
	}

	public String getNameInitial() {
		return values.get("nameInitial");
	}
}
