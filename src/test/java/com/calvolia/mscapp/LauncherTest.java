/*
 * Clears the auto-run app id, the system parameter folder and the app id before building the
 * activity, so that values set by other tests do not choose what starts. It then polls for the
 * first dialog, prints the screen and writes the screenshot. print walks the view tree
 * depth-first, indenting two spaces per level. draw paints one view at an offset between save and
 * restore, so the translation does not carry over to the next view. After checking the dialog
 * text, it dismisses the dialog, then opens and closes the pages of menu items 1 and 2 with back.
 */
package com.calvolia.mscapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.calvolia.app.AppSettings;
import com.calvolia.widget.Host;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program: the launcher with the example application. It prints what the screen shows
 * (view tree, dialogs, log) and writes a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}

	private static void draw(View view, Canvas canvas, int x, int y) {
		canvas.save();
		canvas.translate(x, y);
		view.draw(canvas);
		canvas.restore();
	}

	@Test
	public void launcherRunsTheExampleApplicationAndOpensTheSettings() throws Exception {
		MscApp.autoRunAppId = null;
		com.calvolia.storage.PathConfig.sysParamDir = null;
		AppSettings.current.appId = null;
		MscApp app = Robolectric.buildActivity(MscApp.class).setup().get();
		AlertDialog alert = null;
		// Up to 500 rounds of 10 ms, about 5 seconds, idling the main looper so that the
		// launcher's dialog can be shown.
		for (int i = 0; i < 500 && alert == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			alert = ShadowAlertDialog.getLatestAlertDialog();
		}
		String message = shadowOf(alert).getMessage().toString();
		View screen = app.getWindow().getDecorView();
		System.out.println("--- screen");
		print(screen, "");
		System.out.println("--- dialog\n" + message);
		System.out.println("--- log");
		for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
			System.out.println(line.tag + ": " + line.msg);
		}
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		draw(screen, canvas, 0, 0);
		View dialog = alert.getWindow().getDecorView();
		// The dialog is centred: a 480-pixel-wide screen and a 400-pixel-wide dialog give x = (480
		// - 400) / 2 = 40.
		draw(dialog, canvas, (screen.getWidth() - dialog.getWidth()) / 2, (screen.getHeight() - dialog.getHeight()) / 2);
		File png = new File("target/screenshot.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("--- screenshot: " + png);
		assertEquals("name: Calvolia\nvalid: true\nfiles: app.xml\nstarts: 1", message);
		// The dialog must be dismissed before menu items can open pages; each item must set a
		// current page, and back must clear it.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(app).clickMenuItem(1);
		assertNotNull(Host.getCurrent());
		app.onBackPressed();
		assertNull(Host.getCurrent());
		shadowOf(app).clickMenuItem(2);
		assertNotNull(Host.getCurrent());
		app.onBackPressed();
		assertNull(Host.getCurrent());
	}
}
