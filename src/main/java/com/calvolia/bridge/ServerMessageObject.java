/*
 * Script-visible server message object. It exposes the application and the MessageCenter singleton
 * as properties and uses the module registry as its scope chain. It holds an event code that
 * scripts can read and that id 200003 sets, and it forwards getInstallPackage to the host as
 * command 35.
 */
package com.calvolia.bridge;

import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

public class ServerMessageObject extends ScriptObject {
   public static final ScriptObject properties;
   /**
    * -1 until a script sets a code through id 200003.
    */
   int eventCode = -1;

   public ServerMessageObject(ScriptObject application) {
      super(properties);
      this.put("application", application);
      this.put("msc", MessageCenter.getInstance());
      this.scopeChain = ModuleRegistry.buildRegistry();
   }

   @Override
   public void dispatch(int id, ScriptArray args, int base, int argc) {
      switch(id) {
         case 200002:
            args.set(base, this.eventCode);
            break;
         case 200003:
            this.eventCode = args.getInt(base);
            break;
         case 200004:
            // The package text is the first call argument, at base + 2.
            CallDispatch.host.processCmd(null, (byte)35, args.getString(base + 2));
            break;
         default:
            super.dispatch(id, args, base, argc);
            break;
      }
   }

   static {
      properties = (new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)).define("eventCode", 200002, -1).define("getInstallPackage", 200004, 1);
   }

   @Override
   public String toString() {
      return "[object servermsg]";
   }
}
