/*
 * Script tests of the data modules that ScriptTestBase's window exposes: DataBase, FileManager,
 * Gallery, Statistic, Wifi, STT and DownloadTask. Tests set up Android state through shadows or a
 * loopback HttpServer, call the module with run, let queued work finish with settle, and compare a
 * joined string in which each position is one pushed result. download starts a task through
 * DownloadCenter's manager and puts it in the window as fast or slow.
 */
package com.calvolia.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import com.calvolia.ScriptTestBase;
import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.NativeServices;
import com.calvolia.download.DownloadCenter;
import com.calvolia.download.DownloadItem;
import com.calvolia.mscapp.MscApp;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowWifiInfo;

public class DataModulesTest extends ScriptTestBase {

	@Test
	public void databaseExecutesQueriesAndUpdates() throws Exception {
		// Open gives true, the insert 1, and updateTable 2, one per ";"-separated row. The query
		// over a, b and c gives 3 rows of 2 columns; row 1, column 0 is "b", and the upper-case
		// 'N' still finds column n's 3. increUpdateTable gives 1, the bad SQL gives -1, and four
		// rows remain.
		assertEquals("true,1,2,3,2,b,3,1,-1,4", run("var db = new DataBase(), r = [db.open('test.db')];"
				+ " db.exec('CREATE TABLE t (name TEXT PRIMARY KEY, n INTEGER)'); r.push(db.exec(\"INSERT INTO t VALUES ('a', 1)\"));"
				+ " r.push(db.updateTable('t', 'name=b,n=2;name=c,n=3'));"
				+ " var ds = db.query('SELECT name, n FROM t ORDER BY name');"
				+ " r.push(ds.rows, ds.cols, ds.getValue(1, 0), ds.getValueByCol(2, 'N'), db.increUpdateTable('t', 'name', 'c', 'd'), db.exec('BAD'));"
				+ " r.push(db.query('SELECT * FROM t').rows); db.close(); r.join()"));
		// Closing the database also closes the cursor behind the data set it returned.
		assertTrue(((com.calvolia.adapter.bridge.CursorDataSet) run("ds")).cursor.isClosed());
		// commit answers -1 before open and with no transaction, and 0 inside beginTranns, as does
		// endTranns.
		assertEquals("-1,-1,0,0,0", run("var db = new DataBase(), r = [db.commit()]; db.open('test.db');"
				+ " r.push(db.commit(), db.beginTranns(), db.commit(), db.endTranns()); db.close(); r.join()"));
	}

	@Test
	public void fileChooserHandsThePathToOnConfirm() throws Exception {
		File notes = new File(DomUtil.resolvePath("notes.txt"));
		new File(DomUtil.resolvePath("jsdata")).mkdirs();
		notes.createNewFile();
		run("var fm = new FileManager(); fm.onConfirm = function (path) { chosen = path; }; fm.open(false)");
		settle();
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The jsdata directory is left out of the chooser's list, while plain files are shown.
		assertFalse(Arrays.asList(chooser.getItems()).contains("jsdata"));
		chooser.clickOnItem(Arrays.asList(chooser.getItems()).indexOf("notes.txt"));
		assertEquals(notes.getPath(), run("chosen"));
	}

	@Test
	public void galleryPicksAndSavesImages() throws Exception {
		assertEquals(true, run("Gallery.onPickImageFinished = function (path) { picked = path; }; Gallery.pickImage()"));
		Intent pick = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri media = Uri.parse("content://media/external/images/media/7");
		shadowOf(context.getContentResolver()).registerInputStream(media, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		// The launcher is paused and resumed around the result, as it would be while the picker
		// covers it.
		launcher.pause(); // under the picker
		shadowOf(app).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media));
		run("0");
		launcher.resume();
		settle();
		// The picked image is copied to a local file whose path reaches the callback.
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File((String) run("picked")).toPath()));
		// A stored path and a resource name save; a resource path with ".." and an empty string
		// are refused.
		assertEquals("true,true,false,false", run("[Gallery.saveImage(picked), Gallery.saveImage('res:images/start.png'),"
				+ " Gallery.saveImage('res:../x.png'), Gallery.saveImage('')].join()"));
		assertTrue(new File(AppContext.imageDir, "start.png").isFile());
	}

	@Test
	public void statisticsAreRecordedOnlyWhenEnabled() throws Exception {
		NativeServices.statisticsEnabled = false;
		assertEquals("false,false", run("[Statistic.isValid(), Statistic.eventTrigger('off')].join()"));
		// While statistics are off, both calls answer false; starting MscApp turns them on.
		Robolectric.buildActivity(MscApp.class).setup(); // a start turns them on, as control.xml says
		assertEquals("true,true", run("[Statistic.eventTrigger('on', 'label'), Statistic.eventDuration('long', 1500.9)].join()"));
		assertEquals(2, ShadowLog.getLogsForTag("EventAgent").size());
		assertEquals("event on label", ShadowLog.getLogsForTag("EventAgent").get(0).msg);
		// 1500.9 is logged as 1500, so the duration is truncated to a whole number.
		assertEquals("duration long 1500", ShadowLog.getLogsForTag("EventAgent").get(1).msg);
	}

	@Test
	public void wifiReadsScansAndRememberedNetworks() throws Exception {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
				ShadowScanResult.newInstance("home", "00:11", "[WPA2-PSK]", -40, 2412))));
		WifiConfiguration office = new WifiConfiguration();
		// Android stores configured SSIDs in quotes; the script reads the name without them.
		office.SSID = "\"office\"";
		wifi.addNetwork(office);
		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setSSID("office");
		shadowOf(wifi).setConnectionInfo(connected);
		// A WPA2-PSK scan reports security "WPA" with a password, and a remembered network with no
		// key reports none.
		assertEquals("home,00:11,WPA,true|office,false|office", run("var s = Wifi.getScanResults()[0], r = Wifi.getRememberedNetworks()[0];"
				+ " [s.ssid, s.bssid, s.security, s.hasPassword].join() + '|' + [r.ssid, r.hasPassword].join() + '|' + Wifi.getCurrentSsid()"));
	}

	@Test
	public void speechResultReachesOnCompleted() throws Exception {
		run("STT.onCompleted = function (text) { heard = text; }; STT.start('en', 1)");
		// settle lets start create the recognizer before the shadow fetches the latest one.
		settle();
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello there")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		assertEquals("hello there", run("heard"));
	}

	@Test
	public void downloadCompletesAndAbortStops() throws Exception {
		// The server sends the body in 1000-byte chunks; on the slow path it sleeps 20 ms after
		// each of the 200 chunks, so about 4 s in all, and an abort after 200 ms lands
		// mid-transfer.
		byte[] body = new byte[200000];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < body.length; i += 1000) {
					out.write(body, i, 1000);
					out.flush();
					if (exchange.getRequestURI().getPath().contains("slow")) {
						Thread.sleep(20);
					}
				}
			} catch (Exception e) {
				// the client stopped
			}
		});
		server.start();
		String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
		DownloadTask fast = download(base + "file.bin");
		// Waits up to 500 × 10 ms = 5 s for state 3.
		for (int i = 0; i < 500 && !"3".equals(run("String(fast.state)")); i++) {
			Thread.sleep(10);
		}
		assertEquals("3,200000,200000", run("[fast.state, fast.fileSize, fast.downloadedSize].join()"));
		assertEquals(200000, new File((String) run("fast.filePath")).length());
		assertEquals("3,200000", run("fast.abort(); [fast.state, fast.downloadedSize].join()")); // a finished download stays
		download(base + "slow.bin");
		Thread.sleep(200);
		run("slow.abort()");
		Thread.sleep(200);
		// An aborted task reports state 2 and keeps its URL and the size taken from the response
		// header.
		assertEquals("2," + base + "slow.bin,200000", run("[slow.state, slow.url, slow.fileSize].join()"));
		long kept = new File((String) run("slow.filePath")).length();
		assertTrue(kept > 0 && kept < 200000);
		// The partial file's length must match downloadedSize exactly.
		assertEquals(kept, ((Double) run("slow.downloadedSize")).longValue());
		server.stop(0);
	}

	private DownloadTask download(String url) {
		DownloadTask task = new DownloadTask();
		task.setUrl(url);
		DownloadItem item = DownloadCenter.getInstance().manager.createTask(false, task);
		DownloadCenter.getInstance().manager.startTask(true, false, item);
		// The name is chosen from the URL, so scripts can reach the task as fast or slow.
		window.put(url.endsWith("slow.bin") ? "slow" : "fast", task);
		return task;
	}
}
