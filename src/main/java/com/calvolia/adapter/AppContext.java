/*
 * Connects the script runtime to Android. It loads the settings from the control.xml asset at
 * start and keeps one-shot completion listeners for each request. It also provides camera, file
 * and asset helpers, GPS, telephony, reflection and a contacts store. Most methods use the static
 * context, which initSettings or refreshContext must bind first; otherwise they fail with a
 * NullPointerException. A contact handle is a plain map from field name to a list of values:
 * newContact or queryContacts builds one, saveContact writes it, and the stored raw contact id is
 * kept under "_id". The GPS and call-state listeners are single shared instances guarded by the
 * class lock.
 */
package com.calvolia.adapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Camera;
import android.provider.ContactsContract;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.barcode.CaptureActivity;
import com.calvolia.adapter.bridge.BarcodeModule;
import com.calvolia.adapter.bridge.GalleryModule;
import com.calvolia.adapter.bridge.TelephonyBridge;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.adapter.ui.PhotoActivity;
import com.calvolia.adapter.storage.RecordStore;
import com.calvolia.api.CallbackListener;
import com.calvolia.app.AppSettings;
import com.calvolia.bridge.CallDispatch;
import com.calvolia.config.Constants;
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

	/**
	 * Keyed by request name. markDone removes a whole list at once, so each listener fires at most
	 * once. addListener and markDone both lock on AppContext.class.
	 */
	private static final Map<String, List<CallbackListener>> listeners = new HashMap<>();

	/** Calls listener once, when the host marks the named request done. */
	public static synchronized void addListener(String request, CallbackListener listener) {
		// Several listeners may wait on one request; markDone calls them in the order they were
		// added.
		listeners.computeIfAbsent(request, k -> new ArrayList<>()).add(listener);
	}

	/** Marks the named host request done: its listeners are called and forgotten. */
	public static void markDone(String request) {
		List<CallbackListener> waiting;
		// The list is detached under the lock but called outside it, so slow callbacks do not
		// block other threads. A listener added during the callbacks goes into a fresh list and
		// waits for the next markDone.
		synchronized (AppContext.class) {
			waiting = listeners.remove(request);
		}
		// A request that nobody waits on gives a null list, and nothing is called.
		for (int i = 0; waiting != null && i < waiting.size(); i++) {
			waiting.get(i).onCallback(request);
		}
	}

	private static final String CONTROL = "data/config/control.xml";

	/** The text of {@code <string name="key">} in the asset data/config/control.xml, or null. */
	public static String getConfigValue(Context context, String key) {
		// The asset is parsed again on every call, with no cache. A missing key or an unreadable
		// asset gives null.
		return strings(context, CONTROL).get(key);
	}

	/** The texts of the {@code <string name="...">} elements of an XML asset, by name (the first of each). */
	private static Map<String, String> strings(Context context, String asset) {
		Map<String, String> strings = new HashMap<>();
		try (InputStream in = context.getAssets().open(asset)) {
			Object doc = ObjectUtils.parseXml(in);
			// A null parse result gives zero iterations, so the map comes back empty rather than
			// failing.
			for (int i = 0, n = doc == null ? 0 : XmlNodes.count(doc); i < n; i++) {
				Object node = XmlNodes.getChild(doc, i);
				if ("string".equals(XmlNodes.getType(node))) {
					// putIfAbsent keeps the first element for a name and ignores later duplicates.
					// The text is trimmed, so "<string name="a"> x </string>" maps "a" to "x".
					strings.putIfAbsent(XmlNodes.getAttribute(node, "name"), XmlNodes.getText(node).trim());
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing asset, is only logged. The names collected before
			// the failure are still returned.
			Logger.log("E", "open " + asset + " error");
		}
		return strings;
	}

	/**
	 * Loads the saved settings: the application's source, system and download settings. Before
	 * anything is saved, the last skin and language are the first ones the appearance page offers.
	 */
	public static void initSettings(Context c) {
		// Only the first caller binds the application context; later calls keep it, and only
		// refreshContext rebinds unconditionally.
		if (context == null) {
			context = c.getApplicationContext();
		}
		RecordStore.open(c);
		// sysParamDir is set once. With SysParamDIR "p/" it becomes "<filesDir>/p/". With no such
		// key it becomes "<filesDir>/".
		if (PathConfig.sysParamDir == null) {
			String dir = getConfigValue(c, "SysParamDIR");
			PathConfig.sysParamDir = c.getFilesDir() + "/" + (dir == null ? "" : dir);
		}
		// The two parts are joined with no separator, so with SysParamDIR "p/" the folder is
		// "<filesDir>/p/images".
		imageDir = PathConfig.sysParamDir + "images";
		Constants.CACHE_ROOT = c.getCacheDir() + "/images/";
		AppSettings.init();
		SettingsStore.loadSourceSettings();
		SettingsStore.loadSystemSettings();
		SettingsStore.loadDownloadSettings();
		// The app id is read only after all three loads have run.
		MessageService.setAppId(AppSettings.current.appId);
		initCallerId(c);
		// These defaults apply only when the loads left nothing. languageList() must not be empty,
		// or get(0) throws.
		if (SettingsStore.lastSkin == null) {
			SettingsStore.lastSkin = "Default";
		}
		if (SettingsStore.lastLanguage == null) {
			SettingsStore.lastLanguage = UiKeys.languageList().get(0);
		}
	}

	/** The asset at path, or null. */
	public static InputStream openAsset(String path) {
		try {
			// A missing asset gives null instead of an exception. The caller must close the stream
			// it gets.
			return context.getAssets().open(path);
		} catch (IOException e) {
			return null;
		}
	}

	/** Opens the device's camera, shared by the camera screen; null when it cannot be had. */
	public static Camera openCamera() {
		try {
			// Camera.open throws a RuntimeException when the camera is busy or absent. Resetting
			// the field means a failed open leaves null, not an earlier camera.
			PhotoActivity.sharedCamera = Camera.open();
		} catch (RuntimeException e) {
			PhotoActivity.sharedCamera = null;
		}
		return PhotoActivity.sharedCamera;
	}

	public static void releaseCamera() {
		// Releases only the camera held in the shared field; does nothing when none was opened.
		if (PhotoActivity.sharedCamera != null) {
			PhotoActivity.sharedCamera.release();
		}
	}

	/** Writes data (bytes) to the file path; whether it was written. */
	public static boolean saveFile(Object data, String path) {
		File file = new File(path);
		// Parent folders are created first. If that fails, the failure surfaces as the IOException
		// from write. The path must have a parent, and data must be a byte[], or this throws
		// without being caught.
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), (byte[]) data);
			return true;
		} catch (IOException e) {
			Logger.log("save", e);
			return false;
		}
	}

	/** "true" or "false", as native peers take booleans. */
	public static Object formatBoolean(boolean value) {
		return String.valueOf(value);
	}

	/** The folder that saved images go to. */
	public static String imageDir;

	/** Starts the system image picker from the launcher; the image chosen arrives as event 25. */
	public static Object pickImage(GalleryModule module) {
		Activity launcher = MscApp.getLauncher();
		if (launcher == null) {
			// With no launcher, Boolean false is returned and no picker starts.
			return false;
		}
		launcher.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), MscApp.PICK_IMAGE);
		return true;
	}

	/** Copies the image asset src to the file dst. */
	public static boolean copyImage(String src, String dst) {
		File target = new File(dst);
		target.getParentFile().mkdirs();
		// The stream is closed by try-with-resources. An existing file at dst is overwritten.
		try (InputStream in = context.getAssets().open(src)) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Starts the barcode scanner for module: the manual input url goes along when manual input is
	 * on; showScanRegionOnly hides the scan hint. Whether it started.
	 */
	public static Object startBarcodeScan(BarcodeModule module, String manualInput, boolean showScanRegionOnly,
			boolean manualInputEnabled) {
		// The callback is registered before the activity starts, so the scan result reaches this
		// module.
		CaptureActivity.setCallBack(module);
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context.
		// GBK_DECODE is always true, which makes CaptureActivityHandler add the GBK character-set
		// hint.
		Intent scan = new Intent(context, CaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("HIDE_TITLE", showScanRegionOnly).putExtra("GBK_DECODE", true);
		// The URL extra is absent when manual input is off.
		if (manualInputEnabled) {
			scan.putExtra("URL", manualInput);
		}
		context.startActivity(scan);
		return true;
	}

	/** Gives the screen back to the runtime after a native screen: the launcher comes to the front. */
	public static void release() {
		Activity launcher = MscApp.getLauncher();
		if (launcher != null) {
			// REORDER_TO_FRONT brings the existing launcher instance forward instead of creating a
			// new one.
			context.startActivity(new Intent(context, launcher.getClass())
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK));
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
			// The full class name is compared, so callers must pass Class.getName(), not the
			// simple name.
			if (service.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the caller id settings from the configuration (pbs_dbfile, pbs_dtable, pbs_column as
	 * "name column,address column", pbs_columnwhere, pbs_mode, pbs_boot) and starts the caller id
	 * service when pbs_boot is "true".
	 */
	private static void initCallerId(Context c) {
		Map<String, String> config = strings(c, CONTROL);
		String columns = config.get("pbs_column");
		// Without pbs_column no caller id setting is taken, and the service is not started even
		// when pbs_boot is "true".
		if (columns == null) {
			return;
		}
		// The split does not trim, so "name, number" gives "name" and " number".
		PhoneStateService.pbs_column = columns.split(",");
		PhoneStateService.pbs_dbfile = config.get("pbs_dbfile");
		PhoneStateService.pbs_dtable = config.get("pbs_dtable");
		PhoneStateService.pbs_columnwhere = config.get("pbs_columnwhere");
		PhoneStateService.pbs_mode = config.get("pbs_mode");
		// Only the exact text "true" starts the service; "TRUE" or "yes" do not.
		PhoneStateService.pbs_boot = "true".equals(config.get("pbs_boot"));
		if (PhoneStateService.pbs_boot) {
			c.startService(new Intent(c, PhoneStateService.class));
		}
	}

	/** Binds the runtime to context and to the auto-run application, as when no screen runs. */
	public static void refreshContext(Context c) {
		context = c.getApplicationContext();
		// AppSettings.current must already exist, which AppSettings.init ensures.
		AppSettings.current.appId = MscApp.autoRunAppId;
	}

	/** The skins in the assets' data/skins/ besides "Default". */
	public static String[] listSkins() {
		try {
			// Each entry is cut at its first "/" and duplicates are removed. An unreadable folder
			// gives an empty array.
			return Arrays.stream(context.getAssets().list("data/skins")).map(name -> name.split("/")[0]).distinct().toArray(String[]::new);
		} catch (IOException e) {
			return new String[0];
		}
	}

	/**
	 * Shows pages in the named skin: the background and text colours of the asset
	 * data/skins/&lt;name&gt;/skin.xml, black on white for "Default" or a skin that is missing.
	 */
	public static void selectSkin(String name) {
		// "Default" reads no asset. Any other name reads its skin.xml, and a missing asset gives
		// an empty map, so both fall back to the default colours.
		Map<String, String> skin = "Default".equals(name) ? new HashMap<>() : strings(context, "data/skins/" + name + "/skin.xml");
		String background = skin.get("background");
		String text = skin.get("text");
		// Color.parseColor throws IllegalArgumentException for text it cannot parse (such as
		// "#12"), and nothing here catches it.
		DisplayState.background = background == null ? Color.WHITE : Color.parseColor(background);
		DisplayState.textColor = text == null ? Color.BLACK : Color.parseColor(text);
		// The new colours are applied immediately.
		refresh();
	}

	/** Shows the settings now in force. */
	public static void refresh() {
		DisplayState.apply();
	}

	/** A new object of the named class, made with the constructor of the given types; null when that fails. */
	public static Object newInstance(String className, Class<?>[] types, Object[] args) {
		try {
			// getConstructor matches public constructors by exact parameter types, so an int
			// parameter needs int.class, not Integer.class. Any failure, including an exception
			// thrown by the constructor, is logged under "library".
			return Class.forName(className).getConstructor(types).newInstance(args);
		} catch (Exception e) {
			Logger.log("library", e);
			return null;
		}
	}

	/** Calls the public method of target; null types mean no arguments; null when the call fails. */
	public static Object invokeMethod(Object target, String method, Class<?>[] types, Object[] args) {
		try {
			// A null result can mean failure, a void method or a method that returned null; the
			// log tells them apart.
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

	/**
	 * The one location listener now registered, or null when stopped.
	 */
	private static LocationListener gps;
	/**
	 * The latest fix. It is written by the listener on the main looper and kept after stop, so the
	 * getters keep reporting the last fix.
	 */
	private static Location fix;

	/**
	 * The GPS: initGPS, start ("0" when the GPS provider runs; each fix calls listener back with
	 * null), stop, the last fix's longitude, latitude, horinontalAccuracy, altitudes,
	 * verticalAccuracy and speed (strings, null before a fix), online (provider on) and isopened
	 * (started), as "true" or "false".
	 */
	public static synchronized Object invokeGps(CallbackListener listener, String command) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location l = fix;
		switch (command) {
		case "start":
			// "-1" is returned when the GPS provider is off, and nothing is registered.
			if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				return "-1";
			}
			// A restart removes the earlier listener first, so at most one registration exists and
			// only the newest listener is called back.
			if (gps != null) {
				manager.removeUpdates(gps);
			}
			gps = location -> {
				fix = location;
				listener.onCallback(null);
			};
			// Updates come at most every 1000 ms with no minimum distance, delivered on the main
			// looper whatever thread called start.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gps, Looper.getMainLooper());
			return "0";
		case "stop":
			if (gps != null) {
				manager.removeUpdates(gps);
				gps = null;
			}
			// Stop returns "0" even when the GPS was not started.
			return "0";
		case "online":
			return String.valueOf(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
		case "isopened":
			return String.valueOf(gps != null);
		case "longitude":
			// Values come from String.valueOf on the numbers, so a longitude of 116.4 is returned
			// as "116.4".
			return l == null ? null : String.valueOf(l.getLongitude());
		case "latitude":
			return l == null ? null : String.valueOf(l.getLatitude());
		case "horinontalAccuracy":
			return l == null ? null : String.valueOf(l.getAccuracy());
		case "altitudes":
			return l == null ? null : String.valueOf(l.getAltitude());
		case "verticalAccuracy":
			return l == null ? null : String.valueOf(l.getVerticalAccuracyMeters());
		case "speed":
			return l == null ? null : String.valueOf(l.getSpeed());
		default:
			return null;
		}
	}

	/**
	 * The listener of the latest "call" command. Each new call replaces it.
	 */
	private static CallbackListener call;
	/**
	 * One shared PhoneStateListener, created on the first initCall.
	 */
	private static PhoneStateListener callState;

	/**
	 * Telephony: initCall watches the call state; call dials arg (ACTION_CALL) and reports the
	 * call state to listener: "2" in a call, "0" idle, "1" ringing. Each change is also event 23.
	 */
	public static synchronized Object execute(CallbackListener listener, String command, Object arg) {
		if ("call".equals(command)) {
			if (arg == null) {
				// Without a number, Boolean false is returned and nothing is dialled.
				return false;
			}
			// State changes reach this listener only after initCall has registered callState.
			call = listener;
			context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + arg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if ("initCall".equals(command)) {
			// The listener is reused, so a repeated initCall registers the same object again
			// instead of adding a second one. Its callbacks run on the main executor.
			callState = callState != null ? callState : new PhoneStateListener(context.getMainExecutor()) {
				@Override
				public void onCallStateChanged(int state, String number) {
					// Event 23 fires on every change, even when no call listener is set.
					CallDispatch.dispatchEvent(null, TelephonyBridge.instance, 23, new Object[] {state, number});
					if (call != null) {
						// The off-hook state maps to "2"; any other state is passed on as its own
						// number.
						call.onCallback(String.valueOf(state == TelephonyManager.CALL_STATE_OFFHOOK ? 2 : state));
					}
				}
			};
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(callState, PhoneStateListener.LISTEN_CALL_STATE);
		}
		// Both commands return null, whether or not dialling started.
		return null;
	}

	/** The contact fields the runtime knows, as the kinds of data rows that hold them. */
	private static final String[][] FIELDS = {{"name", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
			{"phone", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
			{"email", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
			{"address", ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE},
			{"organization", ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE},
			{"note", ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE}};

	/**
	 * Linear lookup over FIELDS; an unknown name, including "_id", gives null.
	 */
	private static String kind(String field) {
		for (String[] f : FIELDS) {
			if (f[0].equals(field)) {
				return f[1];
			}
		}
		return null;
	}

	/**
	 * A new contact handle: the values of each field, and under "_id" the id of the stored contact
	 * once it is saved.
	 */
	public static Map<String, List<String>> newContact() {
		// Fields are added lazily through values().
		return new HashMap<>();
	}

	@SuppressWarnings("unchecked")
	private static List<String> values(Object handle, String field) {
		// Unknown fields give null. A known field gets an empty list on first access, so even
		// reading a field adds it to the handle. The handle must be a map from String to a list of
		// String.
		return kind(field) == null ? null : ((Map<String, List<String>>) handle).computeIfAbsent(field, k -> new ArrayList<>());
	}

	/** Adds a value to a field of the contact; 0, or -1 for an unknown field. */
	public static int addContactField(Object handle, String field, String value) {
		List<String> values = values(handle, field);
		if (values == null) {
			return -1;
		}
		values.add(value);
		return 0;
	}

	/** Sets value index of a field (one past the last adds it); 0, or -1 for an unknown field or index. */
	public static int setContactField(Object handle, String field, String value, int index) {
		List<String> values = values(handle, field);
		// The index may equal the size to append. With two values, index 2 appends and index 3
		// gives -1.
		if (values == null || index < 0 || index > values.size()) {
			return -1;
		}
		if (index == values.size()) {
			values.add(value);
		} else {
			values.set(index, value);
		}
		return 0;
	}

	/** Value index of a field, or null. */
	public static String getContactField(Object handle, String field, int index) {
		List<String> values = values(handle, field);
		return values == null || index < 0 || index >= values.size() ? null : values.get(index);
	}

	public static int getContactFieldCount(Object handle, String field) {
		// An unknown field and an empty one both give 0.
		List<String> values = values(handle, field);
		return values == null ? 0 : values.size();
	}

	@SuppressWarnings("unchecked")
	private static String storedId(Object handle) {
		List<String> id = ((Map<String, List<String>>) handle).get("_id");
		// "_id" holds exactly one entry, the raw contact id.
		return id == null ? null : id.get(0);
	}

	/** Stores the contact in the device's contacts (again, when it is stored); whether it is. */
	@SuppressWarnings("unchecked")
	public static boolean saveContact(Object handle) {
		ContentResolver resolver = context.getContentResolver();
		String id = storedId(handle);
		if (id == null) {
			// A raw contact is inserted with empty values, and its new id is taken from the
			// returned URI.
			Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
			if (raw == null) {
				return false;
			}
			// Storing the id on the handle makes the next save rewrite this same contact.
			id = String.valueOf(ContentUris.parseId(raw));
			((Map<String, List<String>>) handle).put("_id", new ArrayList<>(Arrays.asList(id)));
		} else {
			// On a re-save every data row is deleted and rewritten from the handle, so values
			// removed from the handle also vanish from the store.
			resolver.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[] {id});
		}
		// Rows follow FIELDS order, and each value goes in DATA1 of its kind: display name,
		// number, email address, formatted address, company or note.
		for (String[] f : FIELDS) {
			// values() leaves an empty list on the handle for every field that has none.
			for (String value : values(handle, f[0])) {
				ContentValues row = new ContentValues();
				row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
				row.put(ContactsContract.Data.MIMETYPE, f[1]);
				row.put(ContactsContract.Data.DATA1, value);
				resolver.insert(ContactsContract.Data.CONTENT_URI, row);
			}
		}
		return true;
	}

	/**
	 * The stored contacts that have every field with its value, whose name contains text (when
	 * given), and that have the fields asked for; null when none does.
	 */
	public static Object[] queryContacts(String[] fields, String[] values, String text) {
		// A LinkedHashMap keeps the contacts in the order the provider first returns their rows.
		Map<String, Map<String, List<String>>> contacts = new LinkedHashMap<>();
		// Every data row of every contact is read, with no selection; filtering happens below.
		try (Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {
				ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1}, null, null, null)) {
			// A null cursor yields no contacts; try-with-resources skips closing a null resource.
			while (c != null && c.moveToNext()) {
				// Rows are grouped by raw contact id, and each new id becomes a handle carrying
				// "_id".
				Map<String, List<String>> contact = contacts.computeIfAbsent(c.getString(0), id -> {
					Map<String, List<String>> handle = newContact();
					handle.put("_id", new ArrayList<>(Arrays.asList(id)));
					return handle;
				});
				for (String[] f : FIELDS) {
					// Rows whose kind is not in FIELDS are ignored.
					if (f[1].equals(c.getString(1))) {
						values(contact, f[0]).add(c.getString(2));
					}
				}
			}
		}
		List<Object> found = new ArrayList<>();
		for (Map<String, List<String>> contact : contacts.values()) {
			// The name is matched against the list's string form, so ["Ann Lee"] is checked as
			// "[Ann Lee]" and text "Lee" matches.
			boolean match = text == null || String.valueOf(contact.get("name")).contains(text);
			for (int i = 0; fields != null && i < fields.length; i++) {
				List<String> have = values(contact, fields[i]);
				// With values null, a field only needs some value. Otherwise values[i] must be
				// among the values of fields[i], so values must be at least as long as fields. An
				// unknown field never matches.
				match &= have != null && (values == null ? !have.isEmpty() : have.contains(values[i]));
			}
			if (match) {
				found.add(contact);
			}
		}
		// No match gives null, not an empty array.
		return found.isEmpty() ? null : found.toArray();
	}

	/** Detaches the contact from the device's contacts: the stored contact is deleted; whether there was one. */
	@SuppressWarnings("unchecked")
	public static boolean isContactAttached(Object handle) {
		String id = storedId(handle);
		if (id == null) {
			return false;
		}
		ContentResolver resolver = context.getContentResolver();
		// The data rows are deleted first, then the raw contact itself.
		resolver.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[] {id});
		resolver.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID + " = ?", new String[] {id});
		((Map<String, List<String>>) handle).remove("_id");
		return true;
	}

	/** Opens the system contact list. */
	public static void releaseContacts() {
		context.startActivity(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
