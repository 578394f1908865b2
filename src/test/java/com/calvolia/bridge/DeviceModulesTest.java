/*
 * Script tests of the device modules GPS, Telephony, Contact, SMSHandler, Calendar and
 * Accelerometer. Shadows play the location, telephony and sensor services, and TableProvider backs
 * the contacts and calendar providers. Tests compare a joined result string, or the action and
 * data of the next activity a script started, read through nextActivity.
 */
package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import com.calvolia.ScriptTestBase;
import com.calvolia.TableProvider;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

public class DeviceModulesTest extends ScriptTestBase {

	@Test
	public void gpsFixReachesOnStateChange() throws Exception {
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// start answers -1 while the GPS provider is disabled.
		assertEquals(-1.0, run("var gps = new GPS(); gps.start()"));
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With the provider on, start answers 0 and opened turns true.
		assertEquals("0,true", run("gps.onStateChange = function () { fix = gps.latitude + ',' + gps.longitude; };"
				+ " [gps.start(), gps.opened].join()"));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf(locations).simulateLocation(fix);
		// The location reaches onStateChange only once queued work has run.
		settle();
		assertEquals("39.9,116.4", run("fix"));
		assertEquals(false, run("gps.stop(); gps.opened"));
	}

	@Test
	public void callDialsAndReportsTheCallState() throws Exception {
		run("var phone = new Telephony(), states = []; phone.onStateChange = function () { states.push(phone.state); };"
				+ " phone.call()");
		assertEquals(null, nextActivity()); // no number: nothing is dialled
		run("phone.call('10086')");
		assertEquals("android.intent.action.CALL tel:10086", nextActivity());
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		settle();
		// The states pushed are the TelephonyManager values for off-hook (2) and idle (0), and
		// disconnect answers -1 after the call has ended.
		assertEquals("2,0,-1", run("states.push(phone.disconnect()); states.join()"));
	}

	@Test
	public void contactIsStoredFoundAndDeleted() throws Exception {
		Robolectric.setupContentProvider(TableProvider.class, "com.android.contacts");
		// In order: setField 0; two phones, the second one 10010; insert 0; Alice exists, Bob does
		// not; one match named Alice; inserting a string gives -1; delete true; Alice is gone; and
		// the query gives null.
		assertEquals("0,2,10010,0,true,false,1,Alice,-1,true,false,true", run(
				"var c = new Contact(), r = [c.setField('name', 'Alice', 0)]; c.addField('phone', '10086'); c.addField('phone', '10010');"
						+ " r.push(c.getFieldCount('phone'), c.getFieldValue('phone', 1), Contact.insert(c), Contact.exist('Alice'),"
						+ " Contact.exist('Bob'));"
						+ " var found = Contact.query(['phone'], ['10010']);"
						+ " r.push(found.length, found[0].getFieldValue('name', 0), Contact.insert('not a contact'));"
						+ " r.push(Contact.del(c), Contact.exist('Alice'), Contact.query(['phone'], ['10010']) == null); r.join()"));
		run("Contact.openSysContactList()");
		assertEquals("android.intent.action.VIEW content://com.android.contacts/contacts", nextActivity());
	}

	@Test
	public void smsComposerOpensWithNumberAndText() throws Exception {
		// Only the call with a number starts a composer, so the next started activity is the first
		// call's.
		assertEquals("true,false", run("[SMSHandler.sendSmsInSys('10086', 'hi'), SMSHandler.sendSmsInSys()].join()"));
		android.content.Intent compose = shadowOf(context).getNextStartedActivity();
		assertEquals("smsto:10086 hi", compose.getData() + " " + compose.getStringExtra("sms_body"));
	}

	@Test
	public void calendarEventIsInsertedAndDeleted() throws Exception {
		Robolectric.setupContentProvider(TableProvider.class, "com.android.calendar");
		// With no calendar row in the provider, the event cannot be inserted.
		assertEquals(false, run("var e = new Calendar(); e.title = 'Meet'; e.begin = 1000; e.end = 2000; Calendar.insert(e)"));
		ContentValues calendar = new ContentValues();
		calendar.put(CalendarContract.Calendars._ID, 7);
		context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar); // the phone's first calendar
		// The event is filed under the first calendar found, id 7, and a non-event is refused.
		assertEquals("true,false", run("[Calendar.insert(e), Calendar.insert('no event')].join()"));
		try (Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
			c.moveToFirst();
			assertEquals("Meet", c.getString(c.getColumnIndex(CalendarContract.Events.TITLE)));
			assertEquals(7, c.getLong(c.getColumnIndex(CalendarContract.Events.CALENDAR_ID)));
		}
		// A second delete of the same event finds nothing and answers false.
		assertEquals("true,false", run("[Calendar.del(e), Calendar.del(e)].join()"));
	}

	@Test
	public void accelerometerChangeReachesOnChanged() throws Exception {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// watch answers false until the manager has an accelerometer.
		assertEquals(false, run("var acc = new Accelerometer(); acc.watch()"));
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(sensor);
		run("acc.onChanged = function (a) { axes = [a.xAxis, a.yAxis, a.zAxis].join(); }; acc.watch()");
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {1, 2, 9.8f}).build());
		settle();
		// 9.8 arrives as 9, so the axes are truncated to whole numbers.
		assertEquals("1,2,9", run("axes"));
	}
}
