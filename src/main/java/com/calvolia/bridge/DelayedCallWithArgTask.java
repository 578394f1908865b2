/*
 * Timer task that runs a script function on the window and then passes the argument stored at
 * construction to the window's onTimerFired. Both calls happen on each firing, in that order.
 */
package com.calvolia.bridge;

import com.script.engine.core.ScriptFunction;

import java.util.TimerTask;

class DelayedCallWithArgTask extends TimerTask {
   final WebWindowBase window;
   final ScriptFunction function;
   final Object argument;

   DelayedCallWithArgTask(WebWindowBase window, ScriptFunction function, Object argument) {
      this.window = window;
      this.function = function;
      this.argument = argument;
   }

   @Override
   public void run() {
      // The function runs before onTimerFired.
      this.window.invokeFunction(this.function);
      this.window.onTimerFired(this.argument);
   }
}
