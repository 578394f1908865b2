/*
 * Wraps one PushMessage for the script callbacks that flushPending calls, and exposes a single
 * execute method. execute returns the message's own result, or null when the bridge was built
 * without a message. Every other number goes to the superclass dispatch.
 */
package com.calvolia.adapter.bridge;

import com.calvolia.adapter.service.PushMessage;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

class PushMessageBridge extends ScriptObject {
  private static final ScriptObject methodTable;
  static {
    methodTable = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE).define("execute", 430002, 0);
  }
  public PushMessageBridge(PushMessage message){
    super(methodTable);
    this.message = message;
  }
  PushMessage message;

  @Override
  public void dispatch(int methodNumber, ScriptArray dispatch, int index, int nargs) {
    switch(methodNumber) {
      case 430002: {
        dispatch.set(index, message != null ? message.execute() : null);
      } return;
      default : {
        super.dispatch(methodNumber, dispatch, index, nargs);
      } return;
    }
  }

  @Override
  public String toString() {
    return "[Object PushMessage]";
  }

}
