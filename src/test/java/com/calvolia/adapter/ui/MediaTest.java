/*
 * Robolectric tests, built on ScriptTestBase's app, context and window, for the caller-id overlay,
 * signal strength, audio playback, the recording dialog, the pickers and photo capture. Helpers
 * fake a call-state broadcast to PhoneStateReceiver and read the overlay back from the shadow
 * WindowManager. The recording helpers run AudioObject.record and poll the script window until its
 * callback has stored a result. Each test arranges shadow telephony, media or camera state, drives
 * the code through listeners or dialog buttons, and asserts on what results.
 */
package com.calvolia.adapter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import com.calvolia.ScriptTestBase;
import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.DeviceInfo;
import com.calvolia.adapter.service.PhoneStateReceiver;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.bridge.AudioObject;
import com.calvolia.bridge.DomUtil;
import com.calvolia.mscapp.MscApp;
import com.calvolia.storage.PathConfig;
import com.script.engine.core.ScriptEngine;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.util.DataSource;

public class MediaTest extends ScriptTestBase {

	/**
	 * The shadow call state is set before the broadcast so the receiver reads the matching state,
	 * and idling the main looper runs the receiver and anything it posts before the caller
	 * asserts.
	 */
	private void ring(TelephonyManager phone, int state, String number) {
		shadowOf(phone).setCallState(state, number);
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number).setClass(context, PhoneStateReceiver.class));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns the first two texts of the first LinearLayout that begins with a TextView, joined by
	 * "|", or null when no such view is attached; an empty first text gives a result such as
	 * "|555".
	 */
	private String overlay(WindowManager windows) {
		for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
			if (view instanceof android.widget.LinearLayout && ((ViewGroup) view).getChildAt(0) instanceof TextView) {
				ViewGroup box = (ViewGroup) view;
				return ((TextView) box.getChildAt(0)).getText() + "|" + ((TextView) box.getChildAt(1)).getText();
			}
		}
		return null;
	}

	@Test
	public void callerIdShowsTheRingingNumbersEntry() throws Exception {
		// The callers table lives in jsdata/callers.db under the resolved script path, and the
		// service is expected to look numbers up there.
		File file = new File(DomUtil.resolvePath("jsdata/callers.db"));
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE callers (mobile TEXT, name TEXT, address TEXT)");
		db.execSQL("INSERT INTO callers VALUES ('10086', 'Carrier', 'Beijing')");
		// the service restarted by Android in a new process: nothing of the launcher's is loaded
		AppContext.context = null;
		PathConfig.sysParamDir = PhoneStateService.dataPath = PhoneStateService.appId = MscApp.autoRunAppId = null;
		PhoneStateService.pbs_dbfile = PhoneStateService.pbs_dtable = PhoneStateService.pbs_columnwhere = "";
		PhoneStateService.pbs_column = new String[2];
		ServiceController<PhoneStateService> service = Robolectric.buildService(PhoneStateService.class).create();
		// The shadow ActivityManager lists PhoneStateService as running, for code that checks the
		// running services.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(context, PhoneStateService.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The overlay is added through the service's own WindowManager, so it is read from there.
		WindowManager windows = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
		ring(phone, TelephonyManager.CALL_STATE_RINGING, "10086");
		assertEquals("Carrier|Beijing", overlay(windows));
		// The service creates and fills the recent table; one ring of the number gives dialtimes
		// "1" and dialmode "i", which join to "1i".
		try (Cursor recent = db.rawQuery("SELECT dialtimes, dialmode FROM recent WHERE mobile = '10086'", null)) {
			assertTrue(recent.moveToFirst());
			assertEquals("1i", recent.getString(0) + recent.getString(1));
		}
		ring(phone, TelephonyManager.CALL_STATE_IDLE, null);
		assertNull(overlay(windows));
		// A number with no callers row still shows an overlay, with an empty first text.
		ring(phone, TelephonyManager.CALL_STATE_RINGING, "555");
		assertEquals("|555", overlay(windows));
		db.close();
		service.destroy();
	}

	@Test
	public void signalChangeUpdatesDeviceInfo() {
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(Arrays.asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
		// The signal listener runs on the main looper, so it must be idled before DeviceInfo is
		// read; an RSSI of -73 is expected to appear as "20".
		ShadowLooper.idleMainLooper();
		assertEquals("20", DeviceInfo.signalStrength);
	}

	@Test
	public void audioPlaysLocalAndHttpFilesMapsVolumeAndLoops() throws Exception {
		// Port 0 lets the system pick a free loopback port, and every request gets four zero
		// bytes.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write(new byte[4]);
			exchange.close();
		});
		server.start();
		String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/song.mp3";
		String local = DomUtil.resolvePath("song.mp3");
		// ShadowMediaPlayer can only prepare sources registered beforehand; each MediaInfo gives a
		// 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioPlayer remote = new AudioPlayer(app, url);
		// The URL source is prepared on the main looper, so it plays only after the looper is
		// idled.
		ShadowLooper.idleMainLooper();
		assertTrue(remote.player.isPlaying());
		server.stop(0);
		AudioPlayer player = new AudioPlayer(app, "song", 2, -5000, "song.mp3");
		player.play();
		assertTrue(player.player.isPlaying());
		// The -5000 passed in reads back as -5333, so the volume is converted rather than stored
		// as given.
		assertEquals(-5333, player.getVolume());
		// Each completion raises loop by one, and after the first completion playback starts
		// again.
		shadowOf(player.player).invokeCompletionListener();
		assertEquals(1, player.loop);
		assertTrue(player.player.isPlaying());
		shadowOf(player.player).invokeCompletionListener();
		assertEquals(2, player.loop);
		String missing = DomUtil.resolvePath("missing.mp3");
		// With this exception registered, setting the source throws IOException, so the player is
		// never prepared.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new java.io.IOException("no file"));
		assertFalse(new AudioPlayer(app, "missing.mp3").player.isPlaying()); // not prepared
		AudioPlayer none = new AudioPlayer(app, null);
		// Switching a player's path to null and back must not throw.
		none.setPath("song.mp3");
		none.setPath(null);
		none.setPath("song.mp3");
		player.setPath(null);
		player.play();
		shadowOf(player.player).invokeErrorListener(1, 0);
		// The error listener releases the player and nulls the field, and the later play and
		// dispose calls must cope with that.
		assertNull(player.player); // released: no longer played
		player.play();
		player.dispose();
	}

	private AlertDialog recording(String name) throws Exception {
		// The file exists before recording starts, so the cancel case can check that it gets
		// deleted.
		File file = new File(DomUtil.resolvePath(name));
		file.getParentFile().mkdirs();
		file.createNewFile();
		new AudioObject(ScriptEngine.eval("(function (path) { recorded = String(path); })", window), "cb", name).record();
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Object recorded() throws Exception {
		// Reads this.recorded because a bare reference to a global the callback has not yet set
		// would throw; the loop waits up to 200 × 10 ms = 2 s and idles the looper so posted
		// callbacks run.
		for (int i = 0; i < 200 && ScriptEngine.eval("this.recorded", window) == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return ScriptEngine.eval("recorded", window);
	}

	@Test
	public void recordingDialogFinishGivesThePathAndCancelDeletes() throws Exception {
		AlertDialog dialog = recording("voice.3gp");
		// After about one real second, idling the looper runs the timer update, so the message
		// shows 1 or 2 seconds, depending on timing.
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(shadowOf(dialog).getMessage().toString().matches("Recording 00:00:0[12]"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(DomUtil.resolvePath("voice.3gp"), recorded());
		ScriptEngine.eval("recorded = null", window);
		recording("other.3gp").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancel passes null to the callback, and String(null) stores "null".
		assertEquals("null", recorded());
		assertFalse(new File(DomUtil.resolvePath("other.3gp")).exists());
	}

	@Test
	public void pickersAnswerDateTimeAndCancel() {
		List<Object> answers = new ArrayList<>();
		PickerHost host = new PickerHost();
		// The month is zero-based, as in DatePicker, so 11 comes back as month 12; day, hour and
		// minute come back padded to two digits.
		host.pickDate(app, answers::add, 2026, 11, 6).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		host.pickTime(app, answers::add, 9, 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Cancelling the chooser hands null to the callback, which is the third answer.
		host.choose(app, answers::add, new String[] {"a", "b"}, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("2026-12-06", "09:05", null), answers);
	}

	@Test
	public void photoIsSavedAndItsPathReturned() throws Exception {
		String path = DomUtil.resolvePath("photo.jpg");
		ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class,
				new Intent(context, PhotoActivity.class).putExtra("PATH", path).putExtra("QUALITY", "H")).setup();
		CameraPreviewView view = controller.get().overlay;
		// surfaceCreated opens the camera, and the parameters are only set after that.
		view.surfaceCreated(view.holder);
		ShadowLooper.idleMainLooper();
		android.hardware.Camera.Parameters parameters = view.camera.getParameters();
		parameters.set("preview-size-values", "640x480"); // one preview size
		// With quality "H", the larger of the two listed picture sizes, 1400 wide, is expected.
		parameters.set("picture-size-values", "1400x1050,1024x768");
		view.camera.setParameters(parameters);
		view.surfaceChanged(view.holder, 0, 800, 480);
		ShadowLooper.idleMainLooper();
		assertTrue(PhotoActivity.previewStarted);
		assertEquals(1400, view.camera.getParameters().getPictureSize().width);
		long now = SystemClock.uptimeMillis();
		// Down and up one pixel inside the button's corner make a press that takes the picture.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.buttonX + 1, view.buttonY + 1, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.buttonX + 1, view.buttonY + 1, 0));
		// The callback is called directly with four bytes; a file length of 4 shows they are
		// written unchanged.
		view.pictureCallback.onPictureTaken(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2}, view.camera);
		assertEquals(path, shadowOf(controller.get()).getResultIntent().getStringExtra("path"));
		assertEquals(4, new File(path).length());
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		// Destroying the activity must end the repaint thread within one second.
		controller.get().repaint.join(1000);
		assertFalse(controller.get().repaint.isAlive());
	}
}
