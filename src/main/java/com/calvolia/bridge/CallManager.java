/*
 * Script-visible call object that starts calls through AppContext and tracks their state.
 * Assigning onStateChange creates a fresh call handle and stores the handler. Reading state
 * returns the current code. Calling call sets the state to 1 and hands the number to AppContext,
 * with this object as listener. The later onCallback updates the state from the result and
 * dispatches event 9 on the handle.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.AppContext;
import com.calvolia.api.CallbackListener;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

public class CallManager extends ScriptObject implements CallbackListener {
   /**
    * Handle created from the host on each onStateChange assignment. It is the target for event 9
    * in onCallback, so it stays null until a handler has been assigned.
    */
   private Object callHandle = null;
   /**
    * State codes seen in this class: 0 when idle or after result "0", 1 once call starts, and 2
    * after result "2".
    */
   private int state = 0;
   private ScriptFunction onStateChangeHandler = null;
   public static final ScriptObject properties;

   public CallManager() {
      super(properties);
      this.state = 0;
      AppContext.execute(null, "initCall", null);
   }

   protected void fireStateChange() {
      if(this.onStateChangeHandler != null) {
          // The handle fills slots 0 and 1 and the handler fills slot 2. The handler is then
          // invoked with those three arguments.
          ScriptArray callArgs = new ScriptArray();
         callArgs.set(0, this.callHandle);
         callArgs.set(1, this.callHandle);
         callArgs.set(2, this.onStateChangeHandler);
         this.onStateChangeHandler.call(callArgs, 1, 0);
      }

   }

   @Override
   public void dispatch(int id, ScriptArray args, int base, int argc) {
      switch(id) {
         // This id does nothing here.
         case 230000:
            break;
         case 230001:
            args.set(base, this.onStateChangeHandler);
            break;
         case 230002:
            // Each assignment makes a fresh handle. A value that is not a ScriptFunction throws
            // ClassCastException, while null clears the handler.
            this.callHandle = CallDispatch.host.processSrc((byte)42, null, null, this, null);
            this.onStateChangeHandler = (ScriptFunction)args.getObject(base);
            break;
         case 230003:
            args.set(base, (double)this.state);
            break;
         case 230004: {
             // Call arguments start at base + 2, so the number is the first script argument.
             String number = args.getString(base + 2);
            // The state is set to 1 before AppContext runs, so a script that reads state during
            // the call already sees 1.
            this.state = 1;
            AppContext.execute(this, "call", number);
            break;
         }
         case 230005:
            // disconnect only writes -1 as its result and does not change state or the handle.
            args.set(base, -1.0D);
            break;
         default:
            super.dispatch(id, args, base, argc);
      }
   }

   @Override
   public Object onCallback(Object result) {
      // Results other than "2" or "0" leave the state unchanged, but event 9 is still dispatched.
      if("2".equals(result)) {
         this.state = 2;
      } else if("0".equals(result)) {
         this.state = 0;
      }

      CallDispatch.dispatchEvent(this.callHandle, this, 9, null);
      return null;
   }

   static {
      properties = (new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)).define("onStateChange", 230001, -1).define("state", 230003, -1).define("call", 230004, 1).define("disconnect", 230005, 0);
   }

   @Override
   public String toString() {
      return "[object CallManager]";
   }
}
