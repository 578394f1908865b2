/*
 * Builds the file chooser on a posted task, through ObjectUtils.post. It lists only the regular
 * files directly inside the path that DomUtil.resolvePath gives for an empty name, and hands owner
 * the string formed by joining that root and the chosen name.
 */
package com.calvolia.widget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;

import com.calvolia.api.CallbackListener;
import com.calvolia.bridge.CallDispatch;
import com.calvolia.bridge.DomUtil;
import com.calvolia.util.ObjectUtils;

/**
 * The screen's native dialogs: the file chooser over the application's files.
 */
public class ScreenManager {
	private static final ScreenManager instance = new ScreenManager();

	/** The script object of the screen shown: the window. */
	public Object screen;

	public static ScreenManager getInstance() {
		return instance;
	}

	/**
	 * Sets screen from the host's current window on every call, so callers always see the window
	 * shown now.
	 */
	public static ScreenManager getActive() {
		instance.screen = CallDispatch.host.window;
		return instance;
	}

	/**
	 * Shows a dialog for owner: type 5 chooses one of the application's files (its path goes to
	 * owner), type 6 several (an array of paths, after OK).
	 */
	public void showDialog(CallbackListener owner, byte type, Object data, boolean modal, boolean cancelable,
			Object title, Object extra, boolean fullScreen) {
		ObjectUtils.post(() -> {
			String root = DomUtil.resolvePath("");
			String[] names = new File(root).list((dir, name) -> new File(dir, name).isFile());
			// File.list returns null when root cannot be listed; that becomes an empty list, so
			// the dialog still opens.
			String[] files = names == null ? new String[0] : names;
			AlertDialog.Builder builder = new AlertDialog.Builder(UiManager.current().context).setCancelable(cancelable);
			// Only 6 gives multiple choice; every other type, not just 5, gives a plain list that
			// calls back on the first tap.
			if (type == 6) {
				List<String> chosen = new ArrayList<>();
				builder.setMultiChoiceItems(files, null, (d, which, checked) -> {
					if (checked) {
						// Paths are kept in the order they were ticked, and unticking removes the
						// same string again.
						chosen.add(root + files[which]);
					} else {
						chosen.remove(root + files[which]);
					}
				}).setPositiveButton("OK", (d, w) -> owner.onCallback(chosen.toArray(new String[0])));
			} else {
				builder.setItems(files, (d, which) -> owner.onCallback(root + files[which]));
			}
			builder.show();
		});
	}
}
