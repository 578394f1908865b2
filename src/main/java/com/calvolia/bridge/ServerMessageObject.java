package com.calvolia.bridge;

import com.script.engine.runtime.JsArray;
import com.script.engine.runtime.JsObject;

/**
 * Exposes the application and the message center as properties, and uses a freshly built registry.
 */
public class ServerMessageObject extends JsObject {
   public static final JsObject properties;
   /**
    * Reads -1 until a script sets the value through id 200003.
    */
   int eventCode = -1;

   public ServerMessageObject(JsObject application) {
      super(properties);
      this.put("application", application);
      this.put("msc", MessageCenter.getInstance());
      this.registry = ModuleRegistry.buildRegistry();
   }

   @Override
   public void invokeNative(int id, JsArray args, int base, int argc) {
      switch(id) {
         case 200002:
            args.set(base, this.eventCode);
            break;
         case 200003:
            this.eventCode = args.getInt(base);
            break;
         case 200004:
            // Unlike the update module, this sends command 35 a single string with no install
            // flag.
            NativeBridge.host.processCmd(null, (byte)35, args.getString(base + 2));
            break;
         default:
            super.invokeNative(id, args, base, argc);
            break;
      }
   }

   static {
      // Only the eventCode getter is defined here; setting goes through id 200003.
      properties = (new JsObject(JsObject.PROTOTYPE)).define("eventCode", 200002, -1).define("getInstallPackage", 200004, 1);
   }

   @Override
   public String toString() {
      return "[object servermsg]";
   }
}
