/*
 * Script-visible update object that forwards checkUpdate to the host as command 34 and
 * getInstallPackage as command 35. Ids it does not handle go to the module registry instead of the
 * base class.
 */
package com.calvolia.bridge;

import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

public class UpdateObject extends ScriptObject {
   public static final ScriptObject properties;

   public UpdateObject(ScriptObject parent) {
      super(parent);
      this.scopeChain = ModuleRegistry.getRegistry();
   }

   @Override
   public void dispatch(int id, ScriptArray args, int base, int argc) {
      switch(id) {
         case 210001:
            CallDispatch.host.processCmd(null, (byte)34, args.getString(base + 2));
            break;
         case 210002: {
             String install = "false";
            // argc counts the script arguments. With a single argument, the install flag defaults
            // to "false". For example, getInstallPackage("pkg") sends the params ["pkg", "false"].
            if(argc > 1) {
               install = args.getString(base + 3);
            }

             String[] params = new String[]{args.getString(base + 2), install};
            CallDispatch.host.processCmd(null, (byte)35, params);
            break;
         }
         default:
            // Unknown ids go to the registry's dispatch, not to super.dispatch.
            this.scopeChain.dispatch(id, args, base, argc);
            break;
      }
   }

   static {
      properties = (new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)).define("checkUpdate", 210001, 1).define("getInstallPackage", 210002, 2);
   }
}
