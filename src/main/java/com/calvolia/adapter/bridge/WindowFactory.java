/*
 * Builds a WebWindowBridge from the given table, token and params. A table that is not a
 * ScriptObject throws ClassCastException.
 */
package com.calvolia.adapter.bridge;

import com.script.engine.core.ScriptObject;

public class WindowFactory {
  public static Object createWindow(Object table, Object token, Object params) {
    return new WebWindowBridge((ScriptObject)table, token, params);
  }
}
