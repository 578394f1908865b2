/*
 * Keeps the pane's items as a doubly linked list through each Widget's prev, next and parent
 * fields, with head and tail as the only entry points, so append, removeItem and setItemAt must
 * keep both ends and every link in step. layout walks that list to stack the visible items and
 * records their total height, which drag uses to clamp scrollTop and dragTo uses to turn a pointer
 * y into an item. getView rebuilds a vertical LinearLayout from the Component items, in list
 * order, on every call.
 */
package com.calvolia.widget;

import java.util.Vector;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A container: its items form a linked list (head to tail) stacked vertically; it is shown as a
 * vertical layout of the items' views.
 */
public class Pane extends Component {
	public Widget head;
	public Widget tail;
	/** The focused item. */
	public Widget current;
	public Object owner;
	/** The value the pane holds for its form. */
	public Object data;
	/** What the pane owns and frees on dispose. */
	public Vector resources = new Vector();
	public int pendingCount;
	public boolean locked;
	public boolean scrollable;
	private int contentHeight;
	private int scrollTop;

	public Pane(int width) {
		setItemWidth(width);
	}

	public int getContentHeight() {
		return contentHeight;
	}

	public void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
	}

	/** Links item at the tail; returns the number of items. */
	public int append(Widget item) {
		item.parent = this;
		item.prev = tail;
		item.next = null;
		if (tail == null) {
			head = item;
		} else {
			tail.next = item;
		}
		tail = item;
		// The count comes from walking the whole list, so each append takes time linear in the
		// length; with two items already linked, the third append returns 3.
		int count = 0;
		for (Widget w = head; w != null; w = w.next) {
			count++;
		}
		return count;
	}

	/** Unlinks item; false when it is not in the list. */
	public boolean removeItem(Widget item) {
		for (Widget w = head; w != null; w = w.next) {
			if (w == item) {
				// A null prev means w is the head and a null next means it is the tail, so
				// removing the only item leaves both head and tail null.
				if (w.prev == null) {
					head = w.next;
				} else {
					w.prev.next = w.next;
				}
				if (w.next == null) {
					tail = w.prev;
				} else {
					w.next.prev = w.prev;
				}
				w.prev = w.next = w.parent = null;
				Display.repaint();
				return true;
			}
		}
		return false;
	}

	/** Puts obj, a widget, at index, replacing the item there; past the end it is appended. */
	public void setItemAt(int index, Object obj) {
		Widget old = head;
		// Takes at most index steps: a negative index leaves old at head, so the head is replaced,
		// and an index at or past the item count leaves old null, so obj is appended.
		for (int i = 0; old != null && i < index; i++) {
			old = old.next;
		}
		Widget item = (Widget) obj;
		if (old == null) {
			append(item);
			return;
		}
		item.prev = old.prev;
		item.next = old.next;
		item.parent = this;
		if (old.prev == null) {
			head = item;
		} else {
			old.prev.next = item;
		}
		if (old.next == null) {
			tail = item;
		} else {
			old.next.prev = item;
		}
		old.prev = old.next = old.parent = null;
	}

	/** The checked states of the items lo to hi, both included. */
	public boolean[] rangeFlags(int lo, int hi) {
		// The array has hi - lo + 1 slots, and slots past the end of the list stay false, as do
		// items that are not CheckBoxes. Over [checked box, checked box, label] with lo 1 and hi
		// 2, the result is {true, false}. With hi below lo - 1 the size is negative and
		// NegativeArraySizeException is thrown.
		boolean[] flags = new boolean[hi - lo + 1];
		int i = 0;
		for (Widget w = head; w != null && i <= hi; w = w.next, i++) {
			if (i >= lo) {
				flags[i - lo] = w instanceof CheckBox && ((CheckBox) w).isChecked();
			}
		}
		return flags;
	}

	/** The pane's text value for its form; none here. */
	public Object getText() {
		return null;
	}

	/** Scrolls by a drag of dy, within the content. */
	public void drag(int dx, int dy) {
		// max is how far the content can scroll past the pane's own height, and it is never below
		// zero. With contentHeight 300 and height 100, max is 200, and a drag of dy -50 from
		// scrollTop 180 gives min(200, 230) = 200.
		int max = Math.max(0, contentHeight - getItemHeight());
		scrollTop = Math.max(0, Math.min(max, scrollTop - dy));
	}

	/** The pointer moved to (x, y): the item there gets the focus. */
	public void dragTo(int x, int y) {
		for (Widget w = head; w != null; w = w.next) {
			// The pointer y is shifted by scrollTop into content coordinates and tested against
			// each visible item's half-open band, from top up to but not including top + height;
			// when no item matches, current keeps its old value.
			if (w.isVisible() && y + scrollTop >= w.getTop() && y + scrollTop < w.getTop() + w.getItemHeight()) {
				current = w;
			}
		}
	}

	/** Lays the items out one under the other in a view viewWidth wide. */
	public void layout(int viewWidth) {
		setItemWidth(viewWidth);
		int y = 0;
		for (Widget w = head; w != null; w = w.next) {
			if (w.isVisible()) {
				w.setTop(y);
				w.setLeft(getLeft());
				w.setItemWidth(viewWidth);
				y += w.getItemHeight();
			}
		}
		// drag depends on this value, and it stays as it is until layout runs again after the
		// items change.
		contentHeight = y;
	}

	public void setValue(Object value) {
		data = value;
	}

	/** Makes item the current one; focus gives its view the focus. */
	public void setItem(Component item, boolean focus) {
		current = item;
		if (focus && item.view != null) {
			item.view.requestFocus();
		}
	}

	@Override
	public void addChild(Object form, Element child) {
		if (child instanceof Widget) {
			append((Widget) child);
		}
	}

	@Override
	protected View createView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	@Override
	public View getView(Context context) {
		// The layout from super.getView is emptied and refilled on every call, so its children
		// follow the current list order; items that are Widgets but not Components get no view
		// here.
		LinearLayout layout = (LinearLayout) super.getView(context);
		layout.removeAllViews();
		for (Widget w = head; w != null; w = w.next) {
			if (w instanceof Component) {
				layout.addView(((Component) w).getView(context));
			}
		}
		return layout;
	}
}
