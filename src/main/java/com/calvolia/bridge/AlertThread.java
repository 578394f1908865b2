/*
 * Shows a script alert message on its own thread, using the current UI's shared alert dialog. An
 * AlertOkListener is wired to the dialog, and the dialog is made blocking. It is attached to the
 * window's root view when it needs a parent. When no alert dialog exists, nothing is shown, but
 * the call is still logged.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.Logger;
import com.calvolia.adapter.ui.DialogHelper;
import com.calvolia.widget.Dialog;
import com.calvolia.widget.UiManager;

class AlertThread extends Thread {
    final WebWindowBase window;
    final String message;

    AlertThread(final WebWindowBase window, final String message) {
        this.window = window;
        this.message = message;
    }

    @Override
    public void run() {
        final Dialog dialog = UiManager.current().alertDialog;
        if (dialog != null) {
            dialog.setOkListener(new AlertOkListener(this, dialog));
            dialog.blocking = true;
            // The dialog is attached before showMessage so that a dialog that needs a parent has
            // one when it appears.
            if (dialog.needsParent()) {
                DialogHelper.attach(dialog, this.window.rootView);
            }
            dialog.showMessage(Dialog.DEFAULT, this.message, (byte) 4);
        }
        Logger.log("modaldialog", "window.alert");
    }
}
