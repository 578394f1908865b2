package com.calvolia.adapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.calvolia.adapter.bridge.GalleryModule;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.storage.RecordStore;
import com.calvolia.api.CallbackListener;
import com.calvolia.app.AppSettings;
import com.calvolia.config.SettingsStore;
import com.calvolia.mscapp.MscApp;
import com.calvolia.storage.PathConfig;
import com.calvolia.ui.DisplayState;
import com.calvolia.ui.UiKeys;
import com.calvolia.util.ObjectUtils;
import com.calvolia.util.XmlNodes;

/**
 * The runtime's view of the Android application.
 */
public class AppContext {
	/** The application's context, bound at start. */
	public static Context context;

	private static final Map<String, List<CallbackListener>> listeners = new HashMap<>();

	/** Calls listener once, when the host marks the named request done. */
	public static synchronized void addListener(String request, CallbackListener listener) {
		listeners.computeIfAbsent(request, k -> new ArrayList<>()).add(listener);
	}

	/** Marks the named host request done: its listeners are called and forgotten. */
	public static void markDone(String request) {
		List<CallbackListener> waiting;
		synchronized (AppContext.class) {
			waiting = listeners.remove(request);
		}
		for (int i = 0; waiting != null && i < waiting.size(); i++) {
			waiting.get(i).onCallback(request);
		}
	}

	/** The text of {@code <string name="key">} in the asset data/config/control.xml, or null. */
	public static String getConfigValue(Context context, String key) {
		return value(context, "data/config/control.xml", key);
	}

	private static String value(Context context, String asset, String key) {
		try (InputStream in = context.getAssets().open(asset)) {
			Object doc = ObjectUtils.parseXml(in);
			for (int i = 0; doc != null && i < XmlNodes.count(doc); i++) {
				Object node = XmlNodes.getChild(doc, i);
				if ("string".equals(XmlNodes.getType(node)) && key.equals(XmlNodes.getAttribute(node, "name"))) {
					return XmlNodes.getText(node).trim();
				}
			}
		} catch (Exception e) {
			Logger.log("E", "open " + asset + " error");
		}
		return null;
	}

	/**
	 * Loads the saved settings: the application's source, system and download settings. Before
	 * anything is saved, the last skin and language are the first ones the appearance page offers.
	 */
	public static void initSettings(Context c) {
		if (context == null) {
			context = c.getApplicationContext();
		}
		RecordStore.open(c);
		if (PathConfig.sysParamDir == null) {
			PathConfig.sysParamDir = c.getFilesDir() + "/";
		}
		imageDir = PathConfig.sysParamDir + "images";
		AppSettings.init();
		SettingsStore.loadSourceSettings();
		SettingsStore.loadSystemSettings();
		SettingsStore.loadDownloadSettings();
		MessageService.setAppId(AppSettings.current.appId);
		if (SettingsStore.lastSkin == null) {
			SettingsStore.lastSkin = "Default";
		}
		if (SettingsStore.lastLanguage == null) {
			SettingsStore.lastLanguage = UiKeys.languageList().get(0);
		}
	}

	/** The folder that saved images go to. */
	public static String imageDir;

	/** Starts the system image picker from the launcher; the image chosen arrives as event 25. */
	public static Object pickImage(GalleryModule module) {
		Activity launcher = MscApp.getLauncher();
		if (launcher == null) {
			return false;
		}
		launcher.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), MscApp.PICK_IMAGE);
		return true;
	}

	/** Copies the image asset src to the file dst. */
	public static boolean copyImage(String src, String dst) {
		File target = new File(dst);
		target.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(src)) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Whether the application was started by the system (at boot) rather than by the user. */
	public static boolean autoStart;

	public static void setAutoStart(Context context, boolean autoStart) {
		AppContext.autoStart = autoStart;
	}

	/** Whether the service of the named class runs. */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** The skins in the assets' data/skins/ besides "Default". */
	public static String[] listSkins() {
		try {
			return context.getAssets().list("data/skins");
		} catch (IOException e) {
			return new String[0];
		}
	}

	/**
	 * Shows pages in the named skin: the background and text colours of the asset
	 * data/skins/&lt;name&gt;/skin.xml, black on white for "Default" or a skin that is missing.
	 */
	public static void selectSkin(String name) {
		String background = value(context, "data/skins/" + name + "/skin.xml", "background");
		String text = value(context, "data/skins/" + name + "/skin.xml", "text");
		DisplayState.background = background == null ? Color.WHITE : Color.parseColor(background);
		DisplayState.textColor = text == null ? Color.BLACK : Color.parseColor(text);
		refresh();
	}

	/** Shows the settings now in force. */
	public static void refresh() {
		DisplayState.apply();
	}

	/** A new object of the named class, made with the constructor of the given types; null when that fails. */
	public static Object newInstance(String className, Class<?>[] types, Object[] args) {
		try {
			return Class.forName(className).getConstructor(types).newInstance(args);
		} catch (Exception e) {
			Logger.log("library", e);
			return null;
		}
	}

	/** Calls the public method of target; null types mean no arguments; null when the call fails. */
	public static Object invokeMethod(Object target, String method, Class<?>[] types, Object[] args) {
		try {
			return target.getClass().getMethod(method, types == null ? new Class<?>[0] : types).invoke(target, args);
		} catch (Exception e) {
			Logger.log("library", e);
			return null;
		}
	}

	/** The library's id of a script function id: the same number. */
	public static int mapFunctionId(int id) {
		return id;
	}
}
