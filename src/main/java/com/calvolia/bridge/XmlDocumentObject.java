/*
 * Script-visible XML document. It holds a document from XmlUtil and wraps its root as a Document
 * when setDocument finds one. Loading, creating and searching are handled by DomUtil with this
 * object or the root element. Lookups by id, name or tag search from documentElement, so they
 * depend on a root having been set.
 */
package com.calvolia.bridge;

import com.calvolia.util.XmlUtil;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

public class XmlDocumentObject extends ScriptObject {
    public static final ScriptObject properties;
    /**
     * Starts as a new empty document. documentElement stays null until setDocument finds a root.
     */
    protected Object document = XmlUtil.newDocument();
    protected Document documentElement;

    public XmlDocumentObject() {
        super(properties);
    }

    protected XmlDocumentObject setDocument(Object document) {
        this.document = document;
        Object root = XmlUtil.getRoot(this.document);
        // With no root, the previous documentElement is kept, not cleared, and this object is
        // still returned for chaining.
        if(root != null) {
            this.documentElement = new Document();
            // The new element is passed as both of the first two arguments, together with the root
            // it wraps.
            this.documentElement.initialize(this.documentElement, this.documentElement, root);
        }

        return this;
    }

    @Override
    public void dispatch(int id, ScriptArray args, int base, int argc) {
        String text;
        switch(id) {
            case 80001:
                args.set(base, this.documentElement);
                break;
            case 80002:
                break;
            case 80003:
                // These ids cast the argument to String, so a non-string argument throws
                // ClassCastException. The ids from 80009 on use getString instead.
                text = (String)args.getObject(base + 2);
                args.set(base, DomUtil.loadXml(this, text));
                break;
            case 80004:
                args.set(base, DomUtil.createDocument());
                break;
            case 80005:
                text = (String)args.getObject(base + 2);
                args.set(base, DomUtil.createElement(this, text));
                break;
            case 80006:
                // getElementById matches the id attribute, and getElementByName matches the name
                // attribute, both searched from documentElement.
                args.set(base, DomUtil.findByAttribute(this.documentElement, "id", args.getString(base + 2)));
                break;
            case 80007:
                // Every match goes into a fresh array, while getElementByTagName returns a single
                // result.
                ScriptArray found = new ScriptArray();
                DomUtil.collectByTagName(this.documentElement, args.getString(base + 2), found);
                args.set(base, found);
                break;
            case 80008:
                text = (String)args.getObject(base + 2);
                // load writes no result, unlike loadXML.
                DomUtil.load(this, text);
                break;
            case 80009:
                text = args.getString(base + 2);
                args.set(base, DomUtil.createCDATASection(this, text));
                break;
            case 80010:
                text = args.getString(base + 2);
                args.set(base, DomUtil.findByTagName(this.documentElement, text));
                break;
            case 80011:
                text = args.getString(base + 2);
                args.set(base, DomUtil.findByAttribute(this.documentElement, "name", text));
                break;
            default:
                super.dispatch(id, args, base, argc);
                break;
        }
    }

    static {
        // Ids here must match the cases in dispatch. The no-op 80002 is not defined.
        properties = (new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)).define("documentElement", 80001, -1).define("createElement", 80005, 1).define("createCDATASection", 80009, 1).define("loadXML", 80003, 1).define("load", 80008, 1).define("createDocument", 80004, 0).define("getElementById", 80006, 1).define("getElementsByTagName", 80007, 1).define("getElementByTagName", 80010, 1).define("getElementByName", 80011, 1);
    }

    @Override
    public String toString() {
        return "[object XMLDocument]";
    }
}
