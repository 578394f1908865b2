package com.calvolia.bridge;

import com.script.engine.runtime.JsArray;
import com.script.engine.runtime.JsObject;

/**
 * The script update module. Ids it does not handle go to the module registry, not the superclass.
 */
public class UpdateObject extends JsObject {
   public static final JsObject properties;

   public UpdateObject(JsObject parent) {
      super(parent);
      this.registry = ModuleRegistry.getRegistry();
   }

   @Override
   public void invokeNative(int id, JsArray args, int base, int argc) {
      switch(id) {
         case 210001:
            // Passes the first script argument to host command 34.
            NativeBridge.host.processCmd(null, (byte)34, args.getString(base + 2));
            break;
         case 210002: {
             // With only one argument, the install flag is the string "false". The params order is
             // argument first, then the flag.
             String install = "false";
            if(argc > 1) {
               install = args.getString(base + 3);
            }

             String[] params = new String[]{args.getString(base + 2), install};
            NativeBridge.host.processCmd(null, (byte)35, params);
            break;
         }
         default:
            this.registry.invokeNative(id, args, base, argc);
            break;
      }
   }

   static {
      properties = (new JsObject(JsObject.PROTOTYPE)).define("checkUpdate", 210001, 1).define("getInstallPackage", 210002, 2);
   }
}
