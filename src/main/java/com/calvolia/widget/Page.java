/*
 * Builds pages from XML assets and lays them out. load parses data/pages/<name>.xml, build turns
 * each node into a component and registers it in elements by id, and top-level elements go into
 * the form's content pane. getView stacks the title, the content and a row of the form's command
 * buttons in a vertical LinearLayout, making a new layout on each call.
 */
package com.calvolia.widget;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.map.MapFragment;
import com.calvolia.util.ObjectUtils;
import com.calvolia.util.XmlNodes;

/**
 * A page: its title, its busy state and its form; its elements are looked up by id.
 */
public class Page extends Screen {
	public final LocalizedLabel title = new LocalizedLabel();
	public final StateFlags busy = new StateFlags();
	public final Form form = new Form();
	final Map<String, Object> elements = new HashMap<>();

	/**
	 * The page defined by the asset data/pages/&lt;name&gt;.xml: a {@code <page>} of elements
	 * (combobox with its item values, checkbox, textfield, switch, label, command, checkgroup with
	 * its checkboxes (value, text), map, image (src)), each with an id.
	 */
	public static Page load(String name) throws Exception {
		Page page = new Page();
		// A missing asset makes open throw, so load throws and no page is returned.
		try (InputStream in = AppContext.context.getAssets().open("data/pages/" + name + ".xml")) {
			Object root = ObjectUtils.parseXml(in);
			for (int i = 0; i < XmlNodes.count(root); i++) {
				Object element = page.build(XmlNodes.getChild(root, i));
				// Commands are not Elements, so they are kept only in elements and never added to
				// the content or to form.commands.
				if (element instanceof Element) {
					page.form.content.addChild(page.form, (Element) element);
				}
			}
		}
		return page;
	}

	private Object build(Object node) {
		String type = XmlNodes.getType(node);
		String id = XmlNodes.getAttribute(node, "id");
		if ("command".equals(type)) {
			Command command = new Command(id);
			elements.put(id, command);
			return command;
		}
		// Any type not listed here becomes a LocalizedLabel.
		Element element = "combobox".equals(type) ? new ComboBox() : "checkbox".equals(type) ? new CheckBox()
				: "textfield".equals(type) ? new TextField() : "switch".equals(type) ? new Switch()
				: "checkgroup".equals(type) ? new CheckGroup(0) : "map".equals(type) ? new MapFragment()
				: "image".equals(type) ? new ImageHolder(XmlNodes.getAttribute(node, "src")) : new LocalizedLabel();
		if (element instanceof CheckBox) {
			((CheckBox) element).value = XmlNodes.getAttribute(node, "value");
			((CheckBox) element).setLabel(XmlNodes.getAttribute(node, "text"));
		}
		element.id = id;
		// Elements without an id are built but not registered; a repeated id replaces the earlier
		// entry.
		if (id != null) {
			elements.put(id, element);
		}
		for (int i = 0; i < XmlNodes.count(node); i++) {
			Object child = XmlNodes.getChild(node, i);
			// A combobox's item children add their value attribute as a string item, so value and
			// text are the same; every other child is built recursively.
			if (element instanceof ComboBox && "item".equals(XmlNodes.getType(child))) {
				((ComboBox) element).addItem(XmlNodes.getAttribute(child, "value"));
			} else {
				Object part = build(child);
				if (part instanceof Element) {
					// With Element's own addChild the child is dropped, so only types whose
					// addChild keeps children hold them.
					element.addChild(form, (Element) part);
				}
			}
		}
		return element;
	}

	/** The page's view: title, content, then a row of command buttons. */
	View getView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(title.getView(context));
		layout.addView(form.content.getView(context));
		LinearLayout commands = new LinearLayout(context);
		for (int i = 0; i < form.commands.length; i++) {
			// Buttons appear in the order the commands were added, and Component.getView detaches
			// them from the layout of an earlier view.
			commands.addView(form.commands[i].getComponent().getView(context));
		}
		layout.addView(commands);
		return layout;
	}
}
