/*
 * Accepts onLongClick as either a script function, which is called directly, or script text, which
 * runs through CallDispatch.invoke. Any other value does nothing.
 */
package com.calvolia.adapter.map;

import android.view.View;

import com.calvolia.bridge.CallDispatch;
import com.calvolia.widget.MapMarker;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;

/**
 * A long click on a marker's popup runs the marker's onLongClick function or script.
 */
class MarkerLongClickListener implements View.OnLongClickListener {
	final MarkerOverlay overlay;
	final MapMarker item;

	MarkerLongClickListener(MarkerOverlay overlay, MapMarker item) {
		this.overlay = overlay;
		this.item = item;
	}

	@Override
	public boolean onLongClick(View v) {
		if (item.onLongClick instanceof ScriptFunction) {
			ScriptArray args = new ScriptArray();
			// The function itself is placed at index 2 of the argument array before the call.
			args.set(2, item.onLongClick);
			((ScriptFunction) item.onLongClick).call(args, 1, 0);
		} else if (item.onLongClick instanceof String) {
			CallDispatch.invoke((String) item.onLongClick, 0);
		}
		// Returns true even when nothing ran, so the long click is consumed and no ordinary click
		// follows it.
		return true;
	}
}
