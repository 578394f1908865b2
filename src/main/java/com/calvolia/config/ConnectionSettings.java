/*
 * Edits connection settings (the notify flag through savePasswordCheck, the host URL and the skin
 * provider) against SettingsStore's static fields. init finds the widgets on page, and show fills
 * them from SettingsStore and makes menuSave the form's only command. save writes the edits back,
 * persists them and shows a confirmation with this object as listener. state guards the flow: save
 * sets it to 1 before writing, a click on the dialog's OK sets 2 and closes the page, and
 * requestClose returns it to 0.
 */
package com.calvolia.config;

import com.calvolia.adapter.AppContext;
import com.calvolia.app.AppSettings;
import com.calvolia.api.CallbackListener;
import com.calvolia.ui.UiKeys;
import com.calvolia.widget.CheckBox;
import com.calvolia.widget.ComboBox;
import com.calvolia.widget.Command;
import com.calvolia.widget.Component;
import com.calvolia.widget.ComponentListener;
import com.calvolia.widget.LocalizedLabel;
import com.calvolia.widget.Navigator;
import com.calvolia.widget.Page;
import com.calvolia.widget.StateFlags;
import com.calvolia.widget.Switch;
import com.calvolia.widget.Dialog;
import com.calvolia.widget.TextField;
import com.calvolia.widget.Toolkit;
import com.calvolia.widget.UiManager;

/**
 * 服务器设置管理类
 */
public class ConnectionSettings implements ComponentListener, CallbackListener {
    CheckBox savePasswordCheck;
    ComboBox providerBox;
    Command menuSave;
    TextField urlField = null;
    public Page page = null;
    public Dialog task = null;
    private Switch savePasswordBox = null;
    /**
     * 0 means idle, 1 means a save is in progress, and 2 means the save was confirmed through the
     * dialog's OK button.
     */
    private int state = 0;

    public ConnectionSettings() {
    }

    private boolean isModified() {
        // show puts hostUrl in the field, and loadSystemSettings makes hostName equal hostUrl, so
        // an untouched page reports no URL change; a null providerBox is left out of the
        // comparison.
        return ((SettingsStore.enableNotify != this.savePasswordCheck.isChecked()) ||
            (!this.urlField.getText().trim().equals(SettingsStore.hostName) ||
            ((providerBox != null) &&
            !SettingsStore.selectedSkin.equals(providerBox.getText().trim()))));
    }

    public void show() {
        page.busy.setBusy(true, false);
        task = new Dialog(1);
        // 密码
        savePasswordCheck.setChecked(SettingsStore.enableNotify);
        savePasswordCheck.setEditable(true);
        savePasswordCheck.setVisible(true);

        // The switch may be null; when present, it is visible only while enableNotify is true.
        if (savePasswordBox != null) {
            savePasswordBox.setVisible(SettingsStore.enableNotify);
        }

        urlField.setText(SettingsStore.hostUrl);

        if (AppSettings.currentSource.urlEditable) {
            urlField.setEditable(true);
        } else {
            urlField.setEditable(false);
        }

        page.form.content.locked = false;
        // The commands array is then replaced, leaving menuSave as its only entry.
        page.form.addCommand(Toolkit.getInstance().defaultCommand);
        page.form.commands = new Command[1];
        page.form.commands[0] = menuSave;
        page.form.content.scrollable = true;
        page.form.content.setValue(null);
        page.form.content.setItem(menuSave.getComponent(), true);
        page.form.setCommand(menuSave);

        if (providerBox != null) {
            // The list is rebuilt on every show, with "Default" first and then each skin from
            // listSkins; flag records whether selectedSkin is among those skins.
            this.providerBox.items.clear();

            boolean flag = false;
            String[] list = AppContext.listSkins();

            if ((list != null) && (providerBox != null)) {
                providerBox.addItem("Default");

                for (int i = 0; i < list.length; i++) {
                    if (list[i].equals(SettingsStore.selectedSkin)) {
                        flag = true;
                    }

                    providerBox.addItem(list[i]);
                }
            }

            if (!"".equals(SettingsStore.selectedSkin) &&
                    (SettingsStore.selectedSkin != null)) {
                this.providerBox.select(SettingsStore.selectedSkin);
                this.providerBox.setEnabled(true);
            }

            // Overrides the enabling above when the current source does not allow provider
            // changes.
            if (!AppSettings.currentSource.providerEditable) {
                this.providerBox.setEnabled(false);
            }

            // A selectedSkin not found in the list is replaced by "Default" in SettingsStore
            // itself. For example, selectedSkin "Blue" with skins {"Red"} leaves flag false, so
            // both the stored value and the box default become "Default".
            if (!flag) {
                SettingsStore.selectedSkin = "Default";
            }

            providerBox.setDefaultValue(SettingsStore.selectedSkin);
        }

        Navigator.show(page);
    }

    public void init() {
        UiManager ui = UiManager.current();
        this.savePasswordCheck = (CheckBox) ui.find(page, "SAVEPASSWORD");
        urlField = (TextField) ui.find(page, "URL");
        this.savePasswordCheck.setLabel(UiKeys.SAVE_PASSWORD_LABEL_KEY);
        page.title.setText(UiKeys.CONNECTION_TITLE_KEY);
        menuSave = (Command) ui.find(page, "menusave");
        menuSave.setCaption(UiKeys.SAVE_COMMAND_CAPTION);
        ((LocalizedLabel) UiManager.find(page,
            "serviceurl")).localize(ui, UiKeys.SERVICE_URL_LABEL_KEY);
        ((LocalizedLabel) UiManager.find(page, "dialtype")).localize(ui,
            UiKeys.DIAL_TYPE_LABEL_KEY);
        providerBox = (ComboBox) ui.find(page, "PROVIDER");
        // A lower-case id, looked up separately from the "SAVEPASSWORD" checkbox.
        savePasswordBox = (Switch) ui.find(page, "savepassword");
    }

    public void requestClose() {
        // 存在需要保存的数据
        if ((state != 2) && this.isModified()) {
            state = 0;
            task.setOkListener(new ConfirmSaveListener(this));
            // 取消保存
            task.setCancelListener(new ConnectionDiscardListener(this));
            task.show(Dialog.DEFAULT, UiKeys.CONFIRM_KEY, Dialog.CONFIRM);
        } else {
            state = 0;
            StateFlags.reset();
            UiManager.showPage(page, true, false);
        }
    }

    @Override
    public Object onCallback(Object obj) {
        return null;
    }

    @Override
    public void componentClick(Component component, int x, int y, int z) {
        // Only the task's OK button counts; state 2 makes a later requestClose skip the
        // unsaved-changes prompt.
        if ((component == task.okButton()) && (component != null)) {
            state = 2;
            task.close();
            UiManager.closePage();
        }
    }

    public void save() {
        // Runs only from state 0; setting 1 blocks further saves until requestClose or the
        // confirming click changes state.
        if (this.isModified() && (state == 0)) {
            // 正在保存中
            // 避免重复保存
            state = 1;

            SettingsStore.enableNotify = savePasswordCheck.isChecked();
            SettingsStore.hostName = urlField.getText().trim();

            if (providerBox != null) {
                // Without a provider box, the skin is stored as "Default".
                SettingsStore.selectedSkin = providerBox.getText().trim();
            } else {
                SettingsStore.selectedSkin = "Default";
            }

            try {
                // false keeps the stored credentials; failures are printed and ignored, so the
                // skin switch and the download save below still run.
                SettingsStore.saveSystemSettings(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            AppContext.selectSkin(SettingsStore.selectedSkin);
            SettingsStore.saveDownloadSettings();
            task.setListener(this);
            task.show(Dialog.DEFAULT, UiKeys.CONNECTION_CONFIRM_KEY,
                (byte) 3);
        } else if (state == 0) {
            System.out.println("checkChange");
            UiManager.closePage();
        }
    }
}
