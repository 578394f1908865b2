/*
 * When run, delivers a code and a message to a BarcodeModule's onMarkedCallback. The callback is
 * read at run time, so one that was cleared before then is skipped.
 */
package com.calvolia.adapter.bridge;

import com.script.engine.core.ScriptArray;

  class NotifyRunnable implements Runnable {
    NotifyRunnable(BarcodeModule h, int c, String m) {
      this.owner = h;
      this.code = c;
      this.message = m;
    }

    final BarcodeModule owner;
    final int code;
    final String message;

    @Override
    public void run() {
      if (owner.onMarkedCallback != null) {
        ScriptArray params = new ScriptArray();
        params.set(0, owner.token);
        params.set(1, owner.token);
        params.set(2, owner.onMarkedCallback);
        // Slot 3 holds the code and slot 4 holds the message. The last call argument, 2, matches
        // these two arguments.
        params.set(3, code);
        params.set(4, message);
        owner.onMarkedCallback.call(params, 1, 2);
      }
    }
  }
