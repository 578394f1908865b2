package com.calvolia.bridge;

import com.script.engine.runtime.JsFunction;

import java.util.TimerTask;

/**
 * Runs on the timer's thread. The function is invoked through the window, not called directly.
 */
class DelayedCallTask extends TimerTask {
   final WebWindowBase window;
   final JsFunction function;

   DelayedCallTask(WebWindowBase window, JsFunction function) {
      this.window = window;
      this.function = function;
   }

   @Override
   public void run() {
      this.window.invokeFunction(this.function);
   }
}
