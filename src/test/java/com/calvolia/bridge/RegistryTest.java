/*
 * Constructs each registered module with (1, 2) and stringifies it, then joins one answer per
 * module, so each comma-separated position in an expected string matches one name or expression.
 */
package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;

import com.calvolia.ScriptTestBase;
import org.junit.Test;

/** Every registered module: each constructor, and one member of each module that has members. */
public class RegistryTest extends ScriptTestBase {

	@Test
	public void everyModuleConstructsAndAnswers() throws Exception {
		// map's second argument makes this the script global, so this[name] finds each
		// constructor; PositionInfo yields a GPS, Telephony a CallManager, and RegExp(1, 2) gives
		// /1/.
		assertEquals("[object DOMParser],/1/,[object XMLHttpRequest],[object Fso],[object SMSHandler],[object Login],"
				+ "[object Calendar],[object GPS],[object GPS],[object Search],[object Position],[object Line],[object Circle],"
				+ "[object Polyline],[object Polygon],[object Camera],[object Recorder],[object SUSManager],[object CallManager],"
				+ "[object CallManager],[object Contact],[object Object],[object Library],[object Mail],[object Object],"
				+ "[object DataBase],[object DownloadTask],[object StyleSheet]", run(
				"['DOMParser', 'RegExp', 'XMLHttpRequest', 'Fso', 'SMSHandler', 'Login', 'Calendar', 'GPS', 'PositionInfo',"
						+ " 'Search', 'Position', 'Line', 'Circle', 'Polyline', 'Polygon', 'Camera', 'Recorder', 'SUSManager',"
						+ " 'CallManager', 'Telephony', 'Contact', 'FileManager', 'Library', 'Mail', 'Accelerometer', 'DataBase',"
						+ " 'DownloadTask', 'StyleSheet'].map(function (name) { return String(new this[name](1, 2)); }, this).join()"));
		// Log.turnon runs first, so isturnon is true. join turns null and undefined into empty
		// fields, which is why Library's init result is wrapped in String to show "undefined".
		assertEquals("true,false,false,boolean,0,#000000,#000000,#000000,0,0,,undefined,false,,0,0,1,true,true,1,false,,-1,0,"
				+ "[object Contact],true", run("Log.turnon(); Trace.debug('registry');"
				+ " [!!new DOMParser().parseFromString('<a/>'), new RegExp('x').test('y'), new Fso().fileExists('none'),"
				+ " typeof new GPS().online, new Position(0, 0).latitude, new Line().strokeStyle,"
				+ " new Polyline([]).strokeStyle, new Polygon([]).strokeStyle, new CallManager().state,"
				+ " new Contact().getFieldCount('phone'), new FileManager().onConfirm, String(new Library().init()),"
				+ " new DataBase().open(''), new DownloadTask().url, APS.getNumber(), new Accelerometer().xAxis,"
				+ " Statistic.isValid() ? 1 : 0, Log.isturnon(), Wifi.isEnable(), Barcode.QR, STT.onCompleted == null ? false : true,"
				+ " Gallery.onPickImageFinished, new StyleSheet().linkStyle('none.css') ? 0 : -1, SMSHandler.sendSmsInSys() ? 1 : 0,"
				+ " String(AddressBook.createAddressBookItem()), Calendar.del(null) == false].join()"));
	}
}
