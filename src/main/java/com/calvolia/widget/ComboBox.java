/*
 * Holds the items in a Vector and the selection as an index. Once the view exists, every change
 * rebuilds the Spinner's adapter from the items, and user choices write the index back through the
 * selection listener. Values come from a Command's value or from the string itself; texts come
 * from a Command's caption or the string, so a command's value and shown text can differ. Before
 * createView, addItem and select change only the fields.
 */
package com.calvolia.widget;

import java.util.Vector;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * A drop-down list (an Android Spinner). Items are strings (text and value alike) or commands
 * (value and caption). The default value is the baseline the page started from.
 */
public class ComboBox extends Component {
	public final Vector<Object> items = new Vector<>();
	private int selected;
	private String defaultValue;

	public void addItem(String item) {
		items.add(item);
		refresh();
	}

	public void addItem(Command item) {
		items.add(item);
		refresh();
	}

	/** Selects the item whose value is value; an unknown value changes nothing. */
	public void select(String value) {
		for (int i = 0; i < items.size(); i++) {
			// The first item whose value matches is selected.
			if (valueOf(items.get(i)).equals(value)) {
				selected = i;
				refresh();
				return;
			}
		}
	}

	public void setDefaultValue(String value) {
		defaultValue = value;
	}

	/** The selected item's value, or null for an empty list. */
	public String getValue() {
		// selected can point past the end, e.g. index 0 on an empty list, so it is checked before
		// reading.
		return selected < items.size() ? valueOf(items.get(selected)) : null;
	}

	/** The selected item's text, or null for an empty list. */
	public String getText() {
		if (selected >= items.size()) {
			return null;
		}
		Object item = items.get(selected);
		return item instanceof Command ? ((Command) item).getCaption() : (String) item;
	}

	private static String valueOf(Object item) {
		return item instanceof Command ? ((Command) item).getValue() : (String) item;
	}

	private void refresh() {
		if (view != null) {
			Spinner spinner = (Spinner) view;
			// A new adapter on each refresh, filled with the shown texts in item order.
			ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item);
			for (int i = 0; i < items.size(); i++) {
				Object item = items.get(i);
				adapter.add(item instanceof Command ? ((Command) item).getCaption() : (String) item);
			}
			spinner.setAdapter(adapter);
			// The position is clamped into the list: selected 5 with 3 items shows position 2, and
			// an empty list gives 0.
			spinner.setSelection(Math.min(selected, Math.max(items.size() - 1, 0)));
		}
	}

	@Override
	protected View createView(Context context) {
		Spinner spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
		view = spinner;
		refresh();
		// The enabled state is copied once here; Component.setEnabled changes it afterwards.
		spinner.setEnabled(enabled);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Keeps the index in step with the user's choice so that getValue and getText see
				// it.
				selected = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return spinner;
	}
}
