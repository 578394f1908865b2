/*
 * Drives a script window that WindowFactory builds inside a Robolectric activity. evaluate gives a
 * Future because the script runs on the window's own thread, while the dialogs it opens appear
 * through the main looper. nextDialog and answer connect the two: the first idles the main looper
 * and polls for a new showing dialog, the second clicks a button and then waits on the Future.
 * waitFor polls an expression for timers that fire later. setUp sets UiManager's context and
 * AppContext.context before createWindow.
 */
package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.bridge.WindowFactory;
import com.calvolia.app.AppSettings;
import com.calvolia.storage.PathConfig;
import com.calvolia.widget.UiManager;
import com.script.engine.core.ScriptEngine;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WindowTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WebWindowBase window;
	private AlertDialog last;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UiManager.current().context = activity;
		AppContext.context = RuntimeEnvironment.getApplication();
		window = (WebWindowBase) WindowFactory.createWindow(ScriptEngine.createGlobal(), "main", activity);
	}

	/** The next dialog that the window's thread shows. */
	AlertDialog nextDialog() throws InterruptedException {
		// 500 rounds of 10 ms bound the wait at about 5 seconds; the dialog != last check skips a
		// dialog already handed out, which getLatestAlertDialog keeps giving back.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != last && dialog.isShowing()) {
				return last = dialog;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no dialog");
	}

	Object answer(Future<Object> script, AlertDialog dialog, int button) throws Exception {
		// The click is handled through the main looper, so it is idled before waiting up to 5
		// seconds for the script's Future.
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return script.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void alertShowsItsTextAndOkAnswersTheWindow() throws Exception {
		// alert blocks the script, so 'after' is only its result once OK has been pressed.
		Future<Object> script = window.evaluate("alert('hi'); 'after'");
		AlertDialog dialog = nextDialog();
		assertEquals("hi", shadowOf(dialog).getMessage().toString());
		assertEquals("after", answer(script, dialog, DialogInterface.BUTTON_POSITIVE));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void confirmAnswersTrueAfterOkAndFalseAfterCancel() throws Exception {
		Future<Object> script = window.evaluate("confirm('sure?')");
		AlertDialog dialog = nextDialog();
		assertEquals("sure?", shadowOf(dialog).getMessage().toString());
		assertEquals(true, answer(script, dialog, DialogInterface.BUTTON_POSITIVE));
		script = window.evaluate("confirm('sure?')");
		// The second confirm opens a new dialog; nextDialog skips the first one through last.
		assertEquals(false, answer(script, nextDialog(), DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void setTimeoutRunsItsFunctionOnce() throws Exception {
		// get waits for the evaluation only, not for the 50 ms timer; waitFor then sees runs reach
		// 1, and the 200 ms sleep leaves room for a second run that must not happen.
		window.evaluate("var runs = 0; setTimeout(function () { runs++; }, 50)").get(5, TimeUnit.SECONDS);
		waitFor("runs", 1.0);
		Thread.sleep(200);
		assertEquals(1.0, ScriptEngine.eval("runs", window));
	}

	@Test
	public void waitingBoxGivesItsOnCancelAndCallsItOnCancel() throws Exception {
		window.put("box", window.openWaitingBox("wait", "cancel"));
		assertEquals("function", window.evaluate("box.oncancel = function () { cancelled = true; }; typeof box.oncancel").get(5, TimeUnit.SECONDS));
		nextDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // its one button: Cancel
		ShadowLooper.idleMainLooper();
		// this.cancelled reads undefined rather than throwing while the handler has not run yet.
		waitFor("this.cancelled", true);
	}

	/** Waits until expression has value in the window. */
	void waitFor(String expression, Object value) throws Exception {
		// Up to 200 rounds of 10 ms; ScriptEngine.eval reads the window directly, not through its
		// thread's Future.
		for (int i = 0; i < 200 && !value.equals(ScriptEngine.eval(expression, window)); i++) {
			Thread.sleep(10);
		}
		assertEquals(value, ScriptEngine.eval(expression, window));
	}

	@Test
	public void aPageErrorOrAThrowingTimerIsLoggedAndOtherTimersGoOn() throws Exception {
		try {
			window.evaluate("missingName").get(5, TimeUnit.SECONDS);
			fail();
		} catch (ExecutionException expected) {
			// the script's error stays in its Future
		}
		window.evaluate("var runs = 0; setTimeout(function () { throw new Error('boom'); }, 0);"
				+ " setTimeout(function () { runs++; }, 100)").get(5, TimeUnit.SECONDS);
		waitFor("runs", 1.0);
		window.evaluate("setTimeout(function () { runs++; }, 0)").get(5, TimeUnit.SECONDS);
		waitFor("runs", 2.0);
		// Both the page error and the timer's error must be logged at ERROR under tag "calvolia";
		// the joined text is the failure message.
		String logged = ShadowLog.getLogsForTag("calvolia").stream().filter(l -> l.type == Log.ERROR).map(l -> l.msg)
				.collect(Collectors.joining("|"));
		assertTrue(logged, logged.contains("missingName") && logged.contains("boom"));
	}

	@Test
	public void locationReadsThePageAndNavigatesAndRefreshes() throws Exception {
		// The app's files live at <sysParamDir>data/apps/<appId>, here <temp>/data/apps/1001.
		PathConfig.sysParamDir = folder.getRoot() + "/";
		AppSettings.current.appId = "1001";
		File app = new File(folder.getRoot(), "data/apps/1001");
		app.mkdirs();
		Files.write(new File(app, "one.js").toPath(), "var page = 'one';".getBytes(StandardCharsets.UTF_8));
		// loads keeps its earlier value when the script runs again in the same global, so it reads
		// 1 after navigating and 2 after refresh.
		Files.write(new File(app, "two.js").toPath(), "var page = 'two'; var loads = (typeof loads == 'number' ? loads : 0) + 1;"
				.getBytes(StandardCharsets.UTF_8));
		window.load("one.js").get(5, TimeUnit.SECONDS);
		assertEquals("one.js", window.evaluate("location.href").get(5, TimeUnit.SECONDS));
		// With another window newest, assigning location.href must still reload this window, the
		// one running the script.
		WindowFactory.createWindow(ScriptEngine.createGlobal(), "newer", window.rootView); // the newest window is another
		window.evaluate("location.href = 'two.js'").get(5, TimeUnit.SECONDS);
		assertEquals("two|two.js|1", window.evaluate("[page, location.href, loads].join('|')").get(5, TimeUnit.SECONDS));
		window.evaluate("location.refresh()").get(5, TimeUnit.SECONDS);
		assertEquals("two|two.js|2", window.evaluate("[page, location.href, loads].join('|')").get(5, TimeUnit.SECONDS));
	}
}
