/*
 * Gives scripts file-system operations: each id in the method table maps in dispatch to one
 * FileSystem static call, with arguments at base + 2 and base + 3 and the result written to slot
 * base. The plain and AES XML variants share openXmlDocument and writeXmlDocument and differ only
 * in the boolean passed last. Sort-order constants are stored on every instance with the same
 * values ModuleRegistry puts on the Fso constructor.
 */
package com.calvolia.bridge;

public class FsoModule extends com.script.engine.core.ScriptObject {
    /**
     * Each id here must match a case in dispatch exactly; 1110004 and 1110014 are longer than
     * their neighbours, so copy them literally when editing.
     */
    public static final com.script.engine.core.ScriptObject functions = new com.script.engine.core.ScriptObject(com.script.engine.core.ScriptObject.OBJECT_PROTOTYPE)
							.define("openAsXMLDocument", 110003, 1)
							.define("writeXMLDocument", 1110004, 2)
							.define("moveFile", 110005, 2)
							.define("deleteFile", 110006, 2)
							.define("fileExists", 110007, 1)
							.define("copyFile",110009, 2)
							.define("createFolder", 110010, 1)
							.define("folderExists", 110011, 1)
							.define("listfiles", 110008, 2)
							.define("deleteFolder", 110012, 1)
							.define("openAESXMLDocument", 110013, 1)
							.define("writeAESXMLDocument", 1110014, 2);
    
    public FsoModule() {
        super(functions);
        // These are the same numbers listfiles receives as its int argument, e.g. 110001 for
        // ascending names.
        this.put("SORTBY_FILENAME_ASC", new Double(110001));
        this.put("SORTBY_FILENAME_DES", new Double(110002));
    }
    
    @Override
    public void dispatch(final int id, final com.script.engine.core.ScriptArray stack, final int base, final int nargs) {
        switch (id) {
            // Id 110000 does nothing and leaves the result slot untouched.
            case 110000:
                break;
            case 110003:
                stack.set(base, FileSystem.openXmlDocument(stack.getString(base + 2), false));
                break;
            case 1110004:
                // The first argument is cast to XmlDocumentObject, so any other object type throws
                // ClassCastException before FileSystem is called.
                stack.set(base, FileSystem.writeXmlDocument((XmlDocumentObject)stack.getObject(base + 2), stack.getString(base + 3), false));
                break;
            case 110005:
                stack.set(base, FileSystem.moveFile(stack.getString(base + 2), stack.getString(base + 3)));
                break;
            case 110006:
                // The second argument is read as a boolean and handed to deleteFile along with the
                // path.
                stack.set(base, FileSystem.deleteFile(stack.getString(base + 2), stack.getBoolean(base + 3)));
                break;
            case 110007:
                stack.set(base, FileSystem.fileExists(stack.getString(base + 2)));
                break;
            case 110008:
                // The second argument is read as an int, such as one of the two sort constants.
                stack.set(base, FileSystem.listFiles(stack.getString(base + 2), stack.getInt(base + 3)));
                break;
            case 110009:
                stack.set(base, FileSystem.copyFile(stack.getString(base + 2), stack.getString(base + 3)));
                break;
            case 110010:
            	stack.set(base,FileSystem.createFolder(stack.getString(base + 2)));
            	break;
            case 110011:
            	stack.set(base,FileSystem.folderExists(stack.getString(base + 2)));
            	break;
            case 110012:
            	stack.set(base,FileSystem.deleteFolder(stack.getString(base + 2)));
            	break;
            case 110013:
            	// Passing true selects the AES variant of the same reader.
            	stack.set(base, FileSystem.openXmlDocument(stack.getString(base + 2), true));
            	break;
            case 1110014:
            	stack.set(base, FileSystem.writeXmlDocument((XmlDocumentObject)stack.getObject(base + 2), stack.getString(base + 3), true));
            	break;
            default:
                super.dispatch(id, stack, base, nargs);
                break;
        }
    }
    
    @Override
    public String toString() {
        return "[object Fso]";
    }
}
