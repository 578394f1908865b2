/*
 * Confirming an error dialog closes the current page through UiManager.
 */
package com.calvolia.adapter.event;

import com.calvolia.widget.UiManager;

/**
 * What the answers to native dialogs do.
 */
public class DialogEvents {
	/** An error was confirmed: the page that had it is left. */
	public static void onErrorConfirmed() {
		UiManager.closePage();
	}
}
