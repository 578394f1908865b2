package com.calvolia.bridge;

public class FsoModule extends com.a.b.b.e {
    public static final com.a.b.b.e functions = new com.a.b.b.e(com.a.b.b.e.o_2)
							.a("openAsXMLDocument", 110003, 1)
							.a("writeXMLDocument", 1110004, 2)
							.a("moveFile", 110005, 2)
							.a("deleteFile", 110006, 2)
							.a("fileExists", 110007, 1)
							.a("copyFile",110009, 2)
							.a("createFolder", 110010, 1)
							.a("folderExists", 110011, 1)
							.a("listfiles", 110008, 2)
							.a("deleteFolder", 110012, 1)
							.a("openAESXMLDocument", 110013, 1)
							.a("writeAESXMLDocument", 1110014, 2);
    
    public FsoModule() {
        super(functions);
        this.a("SORTBY_FILENAME_ASC", new Double(110001));
        this.a("SORTBY_FILENAME_DES", new Double(110002));
    }
    
    @Override
    public void a(final int id, final com.a.b.b.f stack, final int base, final int nargs) {
        switch (id) {
            case 110000:
                break;
            case 110003:
                stack.a(base, FileSystem.openXmlDocument(stack.f(base + 2), false));
                break;
            case 1110004:
                stack.a(base, FileSystem.writeXmlDocument((XmlDocument)stack.e(base + 2), stack.f(base + 3), false));
                break;
            case 110005:
                stack.a(base, FileSystem.moveFile(stack.f(base + 2), stack.f(base + 3)));
                break;
            case 110006:
                stack.a(base, FileSystem.deleteFile(stack.f(base + 2), stack.a(base + 3)));
                break;
            case 110007:
                stack.a(base, FileSystem.fileExists(stack.f(base + 2)));
                break;
            case 110008:
                stack.a(base, FileSystem.listFiles(stack.f(base + 2), stack.b(base + 3)));
                break;
            case 110009:
                stack.a(base, FileSystem.copyFile(stack.f(base + 2), stack.f(base + 3)));
                break;
            case 110010:
            	stack.a(base,FileSystem.createFolder(stack.f(base + 2)));
            	break;
            case 110011:
            	stack.a(base,FileSystem.folderExists(stack.f(base + 2)));
            	break;
            case 110012:
            	stack.a(base,FileSystem.deleteFolder(stack.f(base + 2)));
            	break;
            case 110013:
            	stack.a(base, FileSystem.openXmlDocument(stack.f(base + 2), true));
            	break;
            case 1110014:
            	stack.a(base, FileSystem.writeXmlDocument((XmlDocument)stack.e(base + 2), stack.f(base + 3), true));
            	break;
            default:
                super.a(id, stack, base, nargs);
                break;
        }
    }
    
    @Override
    public String toString() {
        return "[object Fso]";
    }
}
