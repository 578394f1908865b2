/*
 * A script object whose title, begin and end properties share one prototype; dispatch answers each
 * getter id and the id one above it as its setter, so 180003 reads title and 180004 writes it.
 * handleCall inserts the item into the calendar with the lowest _ID and keeps the returned event
 * id, which handleApply uses to delete the event.
 */
package com.calvolia.bridge;

import java.util.TimeZone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.calvolia.adapter.AppContext;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

/**
 * A calendar event: its title, begin and end (milliseconds). Calendar.insert(item) stores it in
 * the device's first calendar and Calendar.del(item) deletes it again.
 */
class CalendarItem extends ScriptObject {
	/**
	 * One prototype shared by every item.
	 */
	static final ScriptObject functions = new ScriptObject(OBJECT_PROTOTYPE).define("title", 180003, -1)
			.define("begin", 180005, -1).define("end", 180007, -1);

	private String title;
	/**
	 * Script numbers are kept as doubles and cut to whole milliseconds at insert time, so 1500.9
	 * becomes 1500.
	 */
	private double begin;
	private double end;
	/** The stored event's id, or -1. */
	private long eventId = -1;

	CalendarItem() {
		super(functions);
	}

	/** Calendar.insert(item): true once stored. */
	static void handleCall(int id, ScriptArray args, int base, int argc) {
		// The item is read from base + 2, and true or false is written at base.
		Object item = args.getObject(base + 2);
		if (!(item instanceof CalendarItem)) {
			args.set(base, false);
			return;
		}
		CalendarItem event = (CalendarItem) item;
		ContentValues values = new ContentValues();
		// The calendars are sorted by _ID, so the first row is the calendar with the lowest id.
		try (Cursor calendars = AppContext.context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[] {CalendarContract.Calendars._ID}, null, null, CalendarContract.Calendars._ID)) {
			// With no calendar at all nothing is inserted and eventId keeps its old value.
			if (calendars == null || !calendars.moveToFirst()) {
				args.set(base, false);
				return;
			}
			// Only the calendar id is kept; try-with-resources closes the cursor before the
			// insert.
			values.put(CalendarContract.Events.CALENDAR_ID, calendars.getLong(0));
		}
		values.put(CalendarContract.Events.TITLE, event.title);
		values.put(CalendarContract.Events.DTSTART, (long) event.begin);
		values.put(CalendarContract.Events.DTEND, (long) event.end);
		// The calendar provider refuses event inserts that have no EVENT_TIMEZONE.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		Uri uri = AppContext.context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
		// Inserting the same item twice overwrites eventId, so del can then remove only the later
		// event.
		event.eventId = uri == null ? -1 : ContentUris.parseId(uri);
		args.set(base, uri != null);
	}

	/** Calendar.del(item): true when the stored event was deleted. */
	static void handleApply(int id, ScriptArray args, int base, int argc) {
		Object item = args.getObject(base + 2);
		// Because && short-circuits, the resolver is called only for a CalendarItem whose eventId
		// is 0 or more.
		boolean deleted = item instanceof CalendarItem && ((CalendarItem) item).eventId >= 0
				&& AppContext.context.getContentResolver().delete(
						ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, ((CalendarItem) item).eventId), null, null) > 0;
		// Resetting to -1 makes a second del return false without calling the provider.
		if (deleted) {
			((CalendarItem) item).eventId = -1;
		}
		args.set(base, deleted);
	}

	@Override
	public void dispatch(int id, ScriptArray args, int base, int argc) {
		switch (id) {
		case 180003:
			args.set(base, title);
			break;
		case 180004:
			title = args.getString(base);
			break;
		case 180005:
			// A begin never set reads 0.0.
			args.set(base, begin);
			break;
		case 180006:
			begin = args.getDouble(base);
			break;
		case 180007:
			args.set(base, end);
			break;
		case 180008:
			end = args.getDouble(base);
			break;
		default:
			super.dispatch(id, args, base, argc);
		}
	}

	@Override
	public String toString() {
		return "[object Calendar]";
	}
}
