/*
 * Before each test, clears the stored values that would choose an application, creates an empty
 * start script for application 1001, starts MscApp through Robolectric and builds a script window
 * on the registry. run evaluates script and waits up to five seconds for its value, and settle
 * drains the main looper on both sides of a no-op script.
 */
package com.calvolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import com.calvolia.app.AppSettings;
import com.calvolia.storage.PathConfig;
import java.io.File;
import com.calvolia.adapter.bridge.WindowFactory;
import com.calvolia.bridge.ModuleRegistry;
import com.calvolia.bridge.WebWindowBase;
import com.calvolia.mscapp.MscApp;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher started with an empty start script for its application, and a window on the
 * registry that buildRegistry builds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScriptTestBase {
	protected Application context;
	protected ActivityController<MscApp> launcher;
	protected MscApp app;
	protected WebWindowBase window;

	@Before
	public void startWindow() {
		context = RuntimeEnvironment.getApplication();
		quietStart(context);
		// quietStart runs first, so the values it clears and the file it creates are in place when
		// setup starts the activity.
		launcher = Robolectric.buildActivity(MscApp.class).setup();
		app = launcher.get();
		window = (WebWindowBase) WindowFactory.createWindow(ModuleRegistry.buildRegistry(), "main", app);
	}

	/** A new process whose application (1001) has an empty start script among its files. */
	public static void quietStart(Context context) {
		PathConfig.sysParamDir = null;
		MscApp.autoRunAppId = null;
		AppSettings.current.appId = null;
		File start = new File(context.getFilesDir(), "data/apps/1001/start.js");
		// mkdirs creates the data/apps/1001 folders, and createNewFile leaves an existing file as
		// it is; an IOException fails the test setup.
		start.getParentFile().mkdirs();
		try {
			start.createNewFile();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs script in the window and gives its value. */
	protected Object run(String script) throws Exception {
		// get throws TimeoutException after five seconds, which fails the test instead of hanging
		// it.
		return window.evaluate(script).get(5, TimeUnit.SECONDS);
	}

	/** Lets the main thread and the window's thread do what was posted. */
	protected void settle() throws Exception {
		ShadowLooper.idleMainLooper();
		// The looper drains before and after this script, so work the window posts back to the
		// main thread also runs.
		run("0");
		ShadowLooper.idleMainLooper();
	}

	protected String nextActivity() {
		android.content.Intent intent = shadowOf(context).getNextStartedActivity();
		// getNextStartedActivity consumes the intent it returns, so each call describes the next
		// started activity, as its action and data joined by a space, or gives null when there is
		// none left.
		return intent == null ? null : intent.getAction() + " " + intent.getData();
	}
}
