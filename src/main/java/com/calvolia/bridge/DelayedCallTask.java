package com.calvolia.bridge;

import com.script.engine.core.ScriptFunction;

import java.util.TimerTask;

/**
 * Timer task that, each time it fires, asks the stored window to run the stored script function.
 * It keeps no state beyond the window and function given at construction.
 */
class DelayedCallTask extends TimerTask {
   final WebWindowBase window;
   final ScriptFunction function;

   DelayedCallTask(WebWindowBase window, ScriptFunction function) {
      this.window = window;
      this.function = function;
   }

   @Override
   public void run() {
      this.window.invokeFunction(this.function);
   }
}
