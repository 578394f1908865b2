/*
 * Robolectric tests of push messages from arrival to delivery: a PushServer feeds MessageService,
 * the stored messages are read back through the script object APS, and notification taps sent as
 * broadcasts must start the launcher and reach a script listener. setUp clears shared static
 * state, starts MscApp and builds a script window whose global APS comes from MessageBridge.
 */
package com.calvolia.adapter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.bridge.MessageBridge;
import com.calvolia.adapter.bridge.WindowFactory;
import com.calvolia.app.AppSettings;
import com.calvolia.bridge.WebWindowBase;
import com.calvolia.config.SettingsStore;
import com.calvolia.mscapp.MscApp;
import com.calvolia.pushserver.PushServer;
import com.script.engine.core.ScriptEngine;
import com.script.engine.core.ScriptObject;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application context;
	private ActivityController<MscApp> launcher;
	private MscApp app;
	private WebWindowBase window;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// These static settings are cleared before the launcher starts, so values left by an
		// earlier test cannot change what the launcher or the service does.
		AppSettings.current.appId = null;
		MscApp.autoRunAppId = null;
		com.calvolia.storage.PathConfig.sysParamDir = null;
		MessageService.boot = false;
		PushMessage.removeMessage();
		SettingsStore.secureMode = false;
		// started as the home screen starts it
		launcher = Robolectric.buildActivity(MscApp.class, new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
		app = launcher.get();
		// The define calls chain, so the one value set as APS carries all five functions that the
		// tests call.
		ScriptObject global = ScriptEngine.createGlobal();
		// APS as adapter/bridge/ModuleRegistry.registerModules registers it
		global.put("APS", MessageBridge.getInstance().define("deleteMessage", 420001, 1).define("getNumber", 420004, 0)
				.define("setBoot", 420011, 1).define("getBoot", 420012, 0).define("addPushListener", 420013, 1));
		window = (WebWindowBase) WindowFactory.createWindow(global, "main", app);
	}

	/**
	 * evaluate returns a future, and get waits at most five seconds before throwing
	 * TimeoutException, so a script that never ends fails the test instead of hanging it.
	 */
	private Object run(String script) throws Exception {
		return window.evaluate(script).get(5, TimeUnit.SECONDS);
	}

	/**
	 * Returns null while nothing is posted under tag "1001" and id 0, which lets callers poll for
	 * a notification and assert that none is left.
	 */
	private Notification notification() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification("1001", 0);
	}

	@Test
	public void serviceStoresAndNotifiesTheServersMessages() throws Exception {
		PushServer server = new PushServer();
		SettingsStore.hostUrl = server.url();
		// Two messages are queued for application "1001" and one for "2002", and only the first
		// two should be stored.
		server.queue("1001", "m1", "Hello", "result = 'one'", "2027-01-01");
		server.queue("1001", "m2", "World", "result = 'two'", "2027-01-01");
		server.queue("2002", "x1", "Other", "result = 'other'", "2027-01-01");
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		// The service fetches in the background, so this waits up to 500 × 10 ms = 5 s for the
		// notification to show the second title.
		for (int i = 0; i < 500 && (notification() == null || !"World".equals(shadowOf(notification()).getContentTitle())); i++) {
			Thread.sleep(10);
		}
		service.destroy();
		server.stop();
		// Script numbers come back as Double, and a count of 2 shows that the "2002" message was
		// not stored.
		assertEquals(2.0, run("APS.getNumber()"));
		assertEquals("World", shadowOf(notification()).getContentTitle());
		// m1 is stored, so the first delete answers true; m9 was never queued, so it answers
		// false; the count then drops from 2 to 1.
		assertEquals("true,false,1", run("[APS.deleteMessage('m1'), APS.deleteMessage('m9'), APS.getNumber()].join()"));
	}

	@Test
	public void tapBringsTheLauncherAndItsMessageToTheListener() throws Exception {
		// With the launcher gone, the tap below has to start it again.
		launcher.destroy();
		MessageManager.msgManager(context, "1001", "servermsg", "m3", "2027-01-01", "Title", "application.result = 'pushed'");
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		// A copy of the tap that names another application id goes first, and it must leave no
		// pending message.
		context.sendBroadcast(new Intent(tap).putExtra("APPLICATIONID", "2002"));
		ShadowLooper.idleMainLooper();
		assertNull(PushMessage.getMessage());
		context.sendBroadcast(tap);
		ShadowLooper.idleMainLooper();
		assertEquals(MscApp.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
		// The listener is added after the tap but still receives the message held since then, and
		// execute runs its script in this window.
		run("APS.addPushListener(function (message) { message.execute(); })");
		assertEquals("pushed", run("result"));
		context.sendBroadcast(new Intent(MessageReceiver.CLEAR_NOTIFICATION_ACTION).setClass(context, MessageReceiver.class));
		ShadowLooper.idleMainLooper();
		assertNull(notification());
		SettingsStore.secureMode = true; // as the system settings load it: a tap starts no launcher
		shadowOf(context).clearNextStartedActivities();
		context.sendBroadcast(tap);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	@Test
	public void tapWhileTheLauncherRunsReachesItsListener() throws Exception {
		run("calls = 0; APS.addPushListener(function (message) { calls++; message.execute(); })");
		MessageManager.msgManager(context, "1001", "servermsg", "m4", "2027-01-01", "Title", "application.result = 'warm'");
		context.sendBroadcast(shadowOf(notification().contentIntent).getSavedIntent());
		ShadowLooper.idleMainLooper();
		// One call and the executed script show that the running launcher got the message
		// directly, and a null getMessage shows that nothing was kept.
		assertEquals("1,warm", run("[calls, result].join()"));
		assertNull(PushMessage.getMessage());
	}

	@Test
	public void bootStartsTheServiceOnlyWhenPushAndBootAreOn() throws Exception {
		MessageService.service = true;
		SettingsStore.saveSystemSettings(false);
		assertEquals(true, run("APS.setBoot(true)"));
		// Clearing the flag in memory before initSettings shows that getBoot reads the value
		// setBoot saved.
		MessageService.boot = false;
		AppContext.initSettings(context);
		assertEquals(true, run("APS.getBoot()"));
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, MessageReceiver.class));
		ShadowLooper.idleMainLooper();
		// getNextStartedService removes what it returns, so the null check below sees only starts
		// made by the second boot broadcast.
		assertNotNull(shadowOf(context).getNextStartedService());
		run("APS.setBoot(false)");
		MessageService.boot = false;
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, MessageReceiver.class));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(context).getNextStartedService());
	}
}
