/*
 * Script-visible regular expression. The script constructor compiles source and flags through
 * DomUtil, while the Java constructor compiles the source alone through REUtil. test delegates to
 * DomUtil with the compiled object. The flag getters and source read their values from the
 * compiled object only when it is a RegExpPattern and otherwise leave the result unset.
 */
package com.calvolia.bridge;

import com.calvolia.regexp.REUtil;
import com.calvolia.regexp.RegExpPattern;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

public class RegExpObject extends ScriptObject {
   public static final ScriptObject properties;
   /**
    * Held as Object because either compiler may return something other than a RegExpPattern, which
    * is why the getters check its type.
    */
   Object compiled;
   String source;

   public RegExpObject() {
      super(properties);
      this.source = null;
   }

   public RegExpObject(String source) {
      this();
      // This path takes no flags, unlike the script constructor.
      this.compiled = REUtil.compile(source);
      this.source = source;
   }

   @Override
   public void dispatch(int id, ScriptArray args, int base, int argc) {
      switch(id) {
         // Script constructor. Arguments start at base + 2, and absent flags mean no flags.
         case 120000: {
            this.source = args.getString(base + 2);
            String flags = args.getString(base + 3);
            if(flags == null) {
                flags = "";
            }

            this.compiled = DomUtil.compileRegExp(this.source, flags);
            break;
         }
         case 120001:
            // The tested string is the first call argument, at base + 2.
            args.set(base, DomUtil.testRegExp(this.compiled, args.getString(base + 2)));
            break;
         case 120002:
            if(this.compiled instanceof RegExpPattern) {
               args.set(base, ((RegExpPattern)this.compiled).isGlobal());
            }
            break;
         // These ids are accepted but write no result.
         case 120003:
         case 120007:
         case 120009:
            break;
         case 120004:
            if(this.compiled instanceof RegExpPattern) {
               args.set(base, ((RegExpPattern)this.compiled).isIgnoreCase());
            }
            break;
         case 120005:
         // Both ids report the multiline flag.
         case 120006:
            if(this.compiled instanceof RegExpPattern) {
               args.set(base, ((RegExpPattern)this.compiled).isMultiline());
            }
            break;
         case 120008:
            if(this.compiled instanceof RegExpPattern) {
               // The returned source comes from REUtil.toSource on the stored text, not from the
               // compiled pattern. It is written only when compilation gave a RegExpPattern.
               args.set(base, REUtil.toSource(this.source));
            }
            break;
         default:
            super.dispatch(id, args, base, argc);
            break;
      }
   }

   static {
      // Each id passed to define must match a case in dispatch.
      properties = (new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)).define("test", 120001, 0).define("global", 120002, -1).define("ignoreCase", 120004, -1).define("multiline", 120006, -1).define("source", 120008, -1);
   }

   @Override
   public String toString() {
      // A RegExpObject built with no source prints as /null/ through string concatenation.
      return "/" + this.source + "/";
   }
}
