/*
 * Opens the MscApp activity's settings pages, changes their controls and checks what is saved and
 * what a restart reads back. SettingsStore and DisplayState keep static fields across tests, so
 * forget resets them before each activity is built, and restart resets them and then reloads them
 * through AppContext.initSettings, as a new process would. Controls are found by walking the
 * content view tree, so their indexes follow the page's layout order. Dialogs are answered by
 * idling the main looper and clicking a button of the latest AlertDialog.
 */
package com.calvolia.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import com.calvolia.adapter.AppContext;
import com.calvolia.mscapp.MscApp;
import com.calvolia.ui.DisplayState;
import com.calvolia.widget.ComboBox;
import com.calvolia.widget.Host;
import com.calvolia.widget.UiManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
	private MscApp app;

	@Before
	public void setUp() {
		// Reset first, so the activity loads the defaults and not the static values a previous
		// test saved.
		forget();
		com.calvolia.ScriptTestBase.quietStart(org.robolectric.RuntimeEnvironment.getApplication());
		app = Robolectric.buildActivity(MscApp.class).setup().get();
	}

	/** What a new process starts with. */
	private static void forget() {
		SettingsStore.lastSkin = null;
		SettingsStore.lastLanguage = null;
		SettingsStore.fontSize = 1;
		SettingsStore.hostUrl = null;
		DisplayState.fontSize = 1;
	}

	/** A restart: the settings are loaded again. */
	private void restart() {
		forget();
		AppContext.initSettings(app);
	}

	/**
	 * Depth-first, parent before its children in child order, so index 0 is the first matching
	 * view in layout order.
	 */
	private <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			views(((ViewGroup) root).getChildAt(i), type, found);
		}
		return found;
	}

	private <T extends View> T view(Class<T> type, int index) {
		return views(app.findViewById(android.R.id.content), type, new ArrayList<>()).get(index);
	}

	/** Shows the dialog that the page opened and clicks one of its buttons. */
	private void answer(int button) {
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The page's last command button: its save command. */
	private Button lastButton() {
		List<Button> buttons = views(app.findViewById(android.R.id.content), Button.class, new ArrayList<>());
		return buttons.get(buttons.size() - 1);
	}

	private void select(int spinner, int item) {
		view(Spinner.class, spinner).setSelection(item);
		// Idling lets the page's selection handling, which goes through the main looper, run
		// before the next step.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void appearanceChangesAreSavedAndLoadedAfterARestart() throws Exception {
		AppearanceSettings page = app.showAppearanceSettings();
		// Spinner 1 is the font-size box: index 0 is Small and index 2 is Large, which is stored
		// as 2. The other two spinners change language and skin.
		select(0, 1);
		select(1, 2);
		select(2, 1);
		lastButton().performClick();
		// Saving asks first; the positive button confirms, and the font size takes effect at once.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, DisplayState.fontSize);
		restart();
		assertEquals("Dark", SettingsStore.lastSkin);
		assertEquals(2, SettingsStore.fontSize);
		assertEquals(2, DisplayState.fontSize);
		page = app.showAppearanceSettings();
		assertEquals("Large", page.fontSizeBox.getValue());
		assertEquals("中文", page.languageBox.getValue());
		assertEquals("Dark", page.skinBox.getValue());
	}

	@Test
	public void backWithChangesAsksAndCancelKeepsThePage() throws Exception {
		AppearanceSettings page = app.showAppearanceSettings();
		select(1, 0);
		app.onBackPressed();
		// The negative button keeps the page and its unsaved Small choice.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertSame(page.page, Host.getCurrent());
		assertEquals("Small", ((ComboBox) UiManager.find(page.page, "FONTSIZE")).getValue());
		// A second back, with no dialog answered, leaves no current page.
		app.onBackPressed();
		assertNull(Host.getCurrent());
		app.showAppearanceSettings();
		select(1, 2);
		app.onBackPressed();
		// Here the positive button leaves without saving: after the restart the font size is still
		// the default 1.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(Host.getCurrent());
		restart();
		assertEquals(1, SettingsStore.fontSize);
	}

	@Test
	public void unchangedPageClosesWithoutAsking() throws Exception {
		app.showAppearanceSettings();
		// The same latest dialog before and after back shows that no new dialog was opened.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		app.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertNull(Host.getCurrent());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void connectionSavesTheUrlAndProviderForTheNextStart() throws Exception {
		ConnectionSettings page = app.showConnectionSettings();
		view(EditText.class, 0).setText("http://localhost:8080/push");
		assertEquals("Dark", view(Spinner.class, 0).getItemAtPosition(1));
		select(0, 1);
		app.onBackPressed();
		answer(DialogInterface.BUTTON_NEGATIVE); // Back, then Cancel: the page stays
		lastButton().performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(Host.getCurrent());
		// The Dark choice sets DisplayState.background at once, before any restart.
		assertEquals(0xFF202020, DisplayState.background);
		restart();
		assertEquals("http://localhost:8080/push/http.do", SettingsStore.hostUrl);
		assertNotNull(page.task);
		assertFalse(page.task.visible);
		app.showConnectionSettings();
		assertEquals("Dark", view(Spinner.class, 0).getSelectedItem());
	}

	@Test
	public void notifyBoxThatIsOffCanBeCheckedAndSaved() throws Exception {
		// Notification starts off; the box must be shown and enabled for the click to check it.
		assertFalse(SettingsStore.enableNotify);
		app.showConnectionSettings();
		android.widget.CheckBox notify = view(android.widget.CheckBox.class, 0);
		assertTrue(notify.isShown() && notify.isEnabled());
		notify.performClick();
		lastButton().performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		restart();
		assertTrue(SettingsStore.enableNotify);
	}
}
