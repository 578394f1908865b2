/*
 * Keeps a check box's state both in fields and in its Android view. Until the view exists the
 * fields hold the state; afterwards isChecked reads the view, and a change listener copies user
 * toggles back into checked. update measures both hit boxes again and pushes label, wrapping and
 * enabled state to the view, and setLabel and setEditable run it again. The group's focus and a
 * peer's enabled state are reached through the CheckGroup and peer objects.
 */
package com.calvolia.widget;

import android.content.Context;
import android.view.View;

/**
 * A check box with a label; in a CheckGroup it is one of the group's items.
 */
public class CheckBox extends Component {
	/** Space under the item, copied from its group. */
	public int gap;
	public boolean batch;
	public boolean wrap;
	/** Whether the label shows (the group's text mode). */
	public boolean showText = true;
	public boolean autoFit;
	/** A linked peer gets the enabled state of the group. */
	public boolean linked;
	public Object peer;
	/** The value submitted when checked. */
	public Object value;
	/** Hit box relative to the item (x, y, width, height), and in its pane. */
	public int[] localBounds = new int[4];
	public int[] bounds = new int[4];
	private CheckGroup group;
	private boolean checked;
	private boolean editable = true;
	private String label = "";

	public boolean isChecked() {
		return view != null ? ((android.widget.CheckBox) view).isChecked() : checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		if (view != null) {
			((android.widget.CheckBox) view).setChecked(checked);
		}
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		update();
	}

	public void setLabel(String label) {
		this.label = label;
		update();
	}

	public void setGroup(CheckGroup group) {
		this.group = group;
	}

	/** Puts the box into its pane's list. */
	public void attach(Pane pane) {
		parent = pane;
	}

	public void enterBatchMode() {
		batch = true;
	}

	public void exitBatchMode() {
		batch = false;
	}

	/** Measures the item again and shows its state. */
	public void update() {
		// Both arrays are replaced, not filled, so a holder of the old array keeps the old
		// numbers. localBounds starts at 0,0, while bounds uses the item's left and top in its
		// pane.
		localBounds = new int[] {0, 0, getItemWidth(), getItemHeight()};
		bounds = new int[] {getLeft(), getTop(), getItemWidth(), getItemHeight()};
		if (view != null) {
			android.widget.CheckBox box = (android.widget.CheckBox) view;
			// With showText false the label is kept but an empty string is shown.
			box.setText(showText ? label : "");
			box.setSingleLine(!wrap);
			// The view is enabled only when the component is enabled and the box is editable.
			box.setEnabled(enabled && editable);
		}
	}

	/** Ends a press that moved off the box. */
	public void releasePress() {
		if (view != null) {
			view.setPressed(false);
		}
	}

	public void clearFocus() {
		// The group's focus is cleared only when it points at this box, so another item's focus
		// stays.
		if (group != null && group.focusItem == this) {
			group.focusItem = null;
		}
		if (view != null) {
			view.clearFocus();
		}
	}

	/** Enables or disables a linked peer box. */
	public static void setPeerEnabled(Object peer, boolean enabled) {
		// Peers that are not Components are ignored.
		if (peer instanceof Component) {
			((Component) peer).setEnabled(enabled);
		}
	}

	@Override
	protected View createView(Context context) {
		android.widget.CheckBox box = new android.widget.CheckBox(context);
		// The state set before the view existed is applied here; the listener then keeps checked
		// equal to the view.
		box.setChecked(checked);
		box.setOnCheckedChangeListener((b, isChecked) -> checked = isChecked);
		// view is assigned before update so that update styles this box; Component.getView would
		// only assign it after createView returns.
		view = box;
		update();
		return box;
	}
}
