/*
 * Starts the runtime as the launching activity. onCreate records itself, closes pages left from an
 * earlier run, reads the configuration values, initialises the settings and device listening, then
 * builds the application's window from the module registry and loads its start script. The options
 * menu opens the two settings pages, and each page wires its save and default commands before it
 * is shown. An image pick comes back through onActivityResult and is copied into a local file, and
 * its path goes to the script in onResume. onPause and onResume toggle the runtime's suspended
 * flag.
 */
package com.calvolia.mscapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.DeviceInfo;
import com.calvolia.adapter.Logger;
import com.calvolia.adapter.NativeServices;
import com.calvolia.adapter.bridge.GalleryModule;
import com.calvolia.adapter.bridge.WindowFactory;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.bridge.CallDispatch;
import com.calvolia.bridge.DomUtil;
import com.calvolia.bridge.ModuleRegistry;
import com.calvolia.bridge.WebWindowBase;
import com.calvolia.config.AppearanceSettings;
import com.calvolia.config.ConnectionSettings;
import com.calvolia.startup.StartupMode;
import com.calvolia.widget.Host;
import com.calvolia.widget.Navigator;
import com.calvolia.widget.Page;
import com.calvolia.widget.Toolkit;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WidgetRuntime;

/**
 * The launcher: binds the runtime to the auto-run application of control.xml, loads the settings,
 * opens a window on the application and runs its start script (start.js in
 * assets/data/apps/&lt;id&gt;/) with the registry's modules. Its options menu opens the settings
 * pages.
 */
public class MscApp extends Activity {
	/** The application started at launch (control.xml AutoRunApplication). */
	public static String autoRunAppId;
	private static MscApp launcher;
	/** The window of the auto-run application. */
	public WebWindowBase window;
	/** The request of the image picker. */
	public static final int PICK_IMAGE = 25;

	public static Activity getLauncher() {
		return launcher;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept statically for getLauncher, so it always names the most recently created launcher.
		launcher = this;
		StartupMode.active = true;
		AppContext.context = getApplicationContext();
		// UiManager gets this activity, not the application context stored just above.
		UiManager.current().context = this;
		// Closes pages until Host has no current one, so the static page stack starts empty for
		// this activity.
		while (Host.getCurrent() != null) {
			UiManager.closePage();
		}
		// A value already set, whether before launch or by an earlier creation, wins over the
		// configured one.
		if (autoRunAppId == null) {
			autoRunAppId = AppContext.getConfigValue(this, "AutoRunApplication");
		}
		MessageManager.appID = AppContext.getConfigValue(this, "APPLICATIONID");
		// Statistics are on only for the exact text true.
		NativeServices.statisticsEnabled = "true".equals(AppContext.getConfigValue(this, "StatisticsEnabled"));
		AppContext.initSettings(this);
		DeviceInfo.listen(this);
		// The only content is a title such as "Demo - news": the app label, a dash and the
		// application id.
		TextView title = new TextView(this);
		title.setText(getApplicationInfo().loadLabel(getPackageManager()) + " - " + autoRunAppId);
		setContentView(title);
		// The cast throws ClassCastException unless the created window is a WebWindowBase.
		window = (WebWindowBase) WindowFactory.createWindow(ModuleRegistry.buildRegistry(), autoRunAppId, this);
		window.load("start.js");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StartupMode.active = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 choose the page in onOptionsItemSelected.
		menu.add(0, 1, 0, "Appearance");
		menu.add(0, 2, 0, "Connection");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == 1) {
				showAppearanceSettings();
			} else {
				showConnectionSettings();
			}
		} catch (Exception e) {
			// Page loading throws checked exceptions; this callback cannot declare them, so they
			// are rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return true;
	}

	/** Opens the appearance page: its save command asks to apply the changes, Back runs its close path. */
	public AppearanceSettings showAppearanceSettings() throws Exception {
		AppearanceSettings settings = new AppearanceSettings();
		settings.page = Page.load("appearance");
		// The default command's listener is cleared here, whereas the connection page gives it the
		// close path.
		Toolkit.getInstance().defaultCommand.setListener(null);
		settings.init();
		com.calvolia.widget.Command save = (com.calvolia.widget.Command) UiManager.find(settings.page, "menusave");
		save.setCaption(com.calvolia.ui.UiKeys.SAVE_COMMAND_CAPTION);
		// Save goes through requestClose, so saving and leaving share one path.
		save.setListener((c, x, y, a) -> settings.requestClose());
		settings.show();
		// The command is added after show, and the refresh that follows redraws the shown page
		// with it.
		settings.page.form.addCommand(save);
		Navigator.refresh();
		return settings;
	}

	/** Opens the connection page: its save command saves, Back runs its close path. */
	public ConnectionSettings showConnectionSettings() throws Exception {
		ConnectionSettings settings = new ConnectionSettings();
		settings.page = Page.load("connection");
		settings.init();
		((com.calvolia.widget.Command) UiManager.find(settings.page, "menusave")).setListener((c, x, y, a) -> settings.save());
		Toolkit.getInstance().defaultCommand.setListener((c, x, y, a) -> settings.requestClose());
		settings.show();
		return settings;
	}

	/** The picked image's file, handed to the script once the launcher is resumed. */
	private String picked;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick for this request that carries a uri is kept; a cancelled pick
		// leaves picked as it was.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			picked = localPath(data.getData());
		}
	}

	/** A file of the picked uri: a content uri's stream copied into the application's folder, else its path. */
	private String localPath(Uri uri) {
		// Uris with another scheme, such as file uris, are used by their path directly.
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The copy is named after the uri's last segment, e.g. picked_1234 for a uri ending in
		// /1234.
		String path = DomUtil.resolvePath("picked_" + uri.getLastPathSegment());
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			// A failed save gives null, the same as a read error.
			return AppContext.saveFile(in.readAllBytes(), path) ? path : null;
		} catch (IOException e) {
			Logger.log("gallery", e);
			return null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The runtime is marked suspended while the activity is not in front.
		WidgetRuntime.getInstance().suspended = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		WidgetRuntime.getInstance().suspended = false;
		// The path is posted once, as event 25 to the gallery module, then cleared so a later
		// resume sends nothing.
		if (picked != null) {
			CallDispatch.postEvent(null, GalleryModule.getInstance(), 25, picked);
			picked = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Navigator handles Back first; the default Back, which finishes the activity, runs only
		// when Navigator has nowhere to go.
		if (!Navigator.back()) {
			super.onBackPressed();
		}
	}
}
