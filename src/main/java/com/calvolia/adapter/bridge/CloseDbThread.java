/*
 * Closes a DatabaseBridge's manager on its own thread, then wakes the caller blocked in that
 * bridge through notifyWindow.
 */
package com.calvolia.adapter.bridge;

class CloseDbThread extends Thread {
    CloseDbThread(DatabaseBridge d) {
      super();
      this.database = d;
    }

    final DatabaseBridge database;

    @Override
    public void run() {
      database.database.close();
      database.notifyWindow("closeDB");
    }
}
