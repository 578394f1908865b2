/*
 * Lets the user choose a skin, language and font size, compares those choices against
 * SettingsStore, and saves them through it. init must run first, after page is set, to find the
 * combo boxes and labels. show then loads the stored values and hands the default command to a
 * CancelListener, keeping its old listener in savedListener. Leaving goes through requestClose or
 * cancelClose, which ask for confirmation only when hasChanges finds a difference. applySettings
 * writes the choices and pushes the new font size to DisplayState.
 */
package com.calvolia.config;

import com.calvolia.ui.DisplayState;
import com.calvolia.ui.UiKeys;
import com.calvolia.widget.ComboBox;
import com.calvolia.widget.Command;
import com.calvolia.widget.Component;
import com.calvolia.widget.ComponentListener;
import com.calvolia.widget.Environment;
import com.calvolia.widget.Page;
import com.calvolia.widget.LocalizedLabel;
import com.calvolia.widget.Navigator;
import com.calvolia.widget.StateFlags;
import com.calvolia.widget.Dialog;
import com.calvolia.widget.Toolkit;
import com.calvolia.widget.UiManager;

import java.util.List;

public class AppearanceSettings implements ComponentListener {
    ComboBox skinBox;
    ComboBox fontSizeBox;
    ComboBox languageBox;

    private LocalizedLabel styleField;
    private LocalizedLabel fontSizeField;
    private LocalizedLabel languageField;
    private ComponentListener savedListener;
    /**
     * Shared result flag: hasChanges clears it, and fontSizeChanged can only raise it to true.
     */
    private boolean changed = false;
    /**
     * Must be assigned before init and show, since both find and show components on it.
     */
    public Page page = null;

    /**
     * Confirmation dialog, created fresh by show and used by cancelClose and by ApplyListener and
     * DiscardListener; it is null until show runs.
     */
    public Dialog task = null;

    public AppearanceSettings() {
    }

    private boolean hasChanges() {
        // Cleared first so that a true left over from an earlier check cannot leak into this
        // result.
        changed = false;

        // Because of the short-circuit ||, fontSizeChanged runs only when skin and language both
        // still match. For example, stored fontSize 2 with ITEM_1 selected and the other choices
        // unchanged gives true.
        if (!SettingsStore.lastLanguage.equals(languageBox.getValue()) ||
            !SettingsStore.lastSkin.equals(skinBox.getValue()) ||
            fontSizeChanged()) {
            changed = true;
        }

        return changed;
    }

    /**
     * Maps the selected item to the stored fontSize (ITEM_0 is 0, ITEM_1 is 1, ITEM_2 is 2). An
     * unmatched item leaves changed as it was.
     */
    private boolean fontSizeChanged() {
        if (fontSizeBox.getValue().equals(UiKeys.FONT_SIZE_ITEM_1)) {
            if (SettingsStore.fontSize != 1) {
                changed = true;
            }
        } else if (fontSizeBox.getValue().equals(UiKeys.FONT_SIZE_ITEM_2)) {
            if (SettingsStore.fontSize != 2) {
                changed = true;
            }
        } else if (fontSizeBox.getValue().equals(UiKeys.FONT_SIZE_ITEM_0)) {
            if (SettingsStore.fontSize != 0) {
                changed = true;
            }
        }

        return changed;
    }

    public void show() {
        task = new Dialog(1);
        skinBox.select(SettingsStore.lastSkin);
        skinBox.setDefaultValue(SettingsStore.lastSkin);
        languageBox.select(SettingsStore.lastLanguage);
        languageBox.setDefaultValue(SettingsStore.lastLanguage);

        // The selection follows DisplayState.fontSize, not SettingsStore.fontSize; a value outside
        // 0 to 2 leaves the box selection as it was.
        if (DisplayState.fontSize == 2) {
            fontSizeBox.select(UiKeys.FONT_SIZE_ITEM_2);
        } else if (DisplayState.fontSize == 1) {
            fontSizeBox.select(UiKeys.FONT_SIZE_ITEM_1);
        } else if (DisplayState.fontSize == 0) {
            fontSizeBox.select(UiKeys.FONT_SIZE_ITEM_0);
        }

        // Takes the text after the selection above, so the default value matches what the box
        // shows.
        fontSizeBox.setDefaultValue(fontSizeBox.getText());
        changed = false;
        page.busy.setBusy(true, false);
        page.form.commands = new Command[1];
        page.form.commands[0] = Toolkit.getInstance().defaultCommand;
        page.form.content.setValue(Environment.current().getDefault());
        // Read before the next line replaces it; cancelClose puts this listener back.
        savedListener = page.form.commands[0].getListener();
        page.form.commands[0].setListener(new CancelListener(this));
        Navigator.show(page);
    }

    public void init() {
        UiManager ui = UiManager.current();
        languageBox = (ComboBox) ui.find(page, "LANGUAGE");
        skinBox = (ComboBox) ui.find(page, "SKIN");
        fontSizeBox = (ComboBox) ui.find(page, "FONTSIZE");
        styleField = (LocalizedLabel) ui.find(page, "style");
        styleField.localize(page, UiKeys.STYLE_LABEL_KEY);
        page.title.setText(UiKeys.TITLE_KEY);
        fontSizeField = (LocalizedLabel) ui.find(page, "fontsize");
        fontSizeField.localize(page, UiKeys.FONT_SIZE_LABEL_KEY);
        languageField = (LocalizedLabel) ui.find(page, "language");
        languageField.localize(page, UiKeys.LANGUAGE_LABEL_KEY);
        Navigator.show(page);

        // With an empty language list, a single command item captioned with the environment name
        // is added; otherwise each string from languageList is appended in order.
        if (UiKeys.LANGUAGE_LIST.isEmpty()) {
            Command defaultItem = new Command(UiKeys.DEFAULT_LANGUAGE_CAPTION);
            defaultItem.setType(1);
            defaultItem.setCaption(Environment.current().getName());
            languageBox.addItem(defaultItem);
        } else {
            List list = UiKeys.languageList();

            for (int i = 0; i < list.size(); i++) {
                languageBox.addItem((String) list.get(i));
            }
        }
    }

    public void requestClose() {
        // This object serves as both OK and cancel listener; componentClick tells the two apart by
        // the clicked button.
        if (this.hasChanges()) {
            UiManager.current().toolbar.setCancelListener(this);
            UiManager.current().toolbar.setOkListener(this);
            UiManager.current().toolbar.show(Dialog.DEFAULT,
                UiKeys.CONFIRM_DISCARD_KEY, Dialog.CONFIRM);
        } else {
            UiManager.closePage();
        }
    }

    @Override
    public void componentClick(Component component, int x, int y, int z) {
        if ((component != null) &&
                (component == UiManager.current().toolbar.okButton())) {
            this.applySettings();
        } else if ((component != null) &&
                (component == UiManager.current().toolbar.cancelButton())) {
            // Cancel closes the prompt and shows the settings page again with the edits still in
            // place.
            UiManager.current().toolbar.close();
            UiManager.showPage(page, false, false);
        }
    }

    /**
     * An unmatched font size item keeps the previous fontSize. Passing true copies skinName and
     * languageName into lastSkin and lastLanguage.
     */
    public void applySettings() {
        SettingsStore.languageName = languageBox.getValue();
        SettingsStore.skinName = skinBox.getValue();

        if (fontSizeBox.getValue().equals(UiKeys.FONT_SIZE_ITEM_1)) {
            SettingsStore.fontSize = 1;
        } else if (fontSizeBox.getValue().equals(UiKeys.FONT_SIZE_ITEM_2)) {
            SettingsStore.fontSize = 2;
        } else if (fontSizeBox.getValue().equals(UiKeys.FONT_SIZE_ITEM_0)) {
            SettingsStore.fontSize = 0;
        }

        // Passing true also syncs lastSkin and lastLanguage, so a later hasChanges compares
        // against the values just saved.
        SettingsStore.saveSourceSettings(true);
        // DisplayState is updated after the save, so the display uses the font size just stored.
        DisplayState.fontSize = SettingsStore.fontSize;
        DisplayState.apply();
    }

    public void cancelClose() {
        // Restored first, so the default command stops calling cancelClose once the user leaves.
        page.form.commands[0].setListener(savedListener);

        if (this.hasChanges()) {
            // OK closes the dialog through ApplyListener; cancel closes it and shows the page
            // again through DiscardListener.
            task.setOkListener(new ApplyListener(this));
            // 不保存
            task.setCancelListener(new DiscardListener(this));
            task.show(Dialog.DEFAULT, UiKeys.CONFIRM_KEY, Dialog.CONFIRM);
        } else {
            StateFlags.reset();
            UiManager.showPage(page, true, false);
        }
    }
}
