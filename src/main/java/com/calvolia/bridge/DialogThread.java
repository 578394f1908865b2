/*
 * Thread that builds a new confirm dialog showing the message, and wires a ConfirmOkListener and a
 * ConfirmCancelListener to it. Each listener is given this thread and the dialog. The thread's
 * fields hold the window, the result array, the result index and the caller thread.
 */
package com.calvolia.bridge;

import com.calvolia.widget.Dialog;
import com.script.engine.core.ScriptArray;

class DialogThread extends Thread {

   final WebWindowBase window;
   final String message;
   final ScriptArray args;
   final int index;
   final Thread caller;

   DialogThread(WebWindowBase window, ScriptArray args, int index, Thread caller, String message) {
      this.window = window;
      this.args = args;
      this.index = index;
      this.caller = caller;
      this.message = message;
   }

   @Override
   public void run() {
      // A new dialog is built for each confirm, unlike the alert, which reuses the shared alert
      // dialog.
      Dialog dialog = new Dialog(1);
      dialog.setOkListener(new ConfirmOkListener(this, dialog));
      dialog.setCancelListener(new ConfirmCancelListener(this, dialog));
      dialog.show(Dialog.DEFAULT, this.message, Dialog.CONFIRM);
   }

}
