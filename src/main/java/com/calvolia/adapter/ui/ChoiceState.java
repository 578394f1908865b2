/*
 * A process-wide static value; -1 means no item has been recorded.
 */
package com.calvolia.adapter.ui;

/**
 * The item chosen last in a choice dialog.
 */
public class ChoiceState {
	public static int selectedIndex = -1;
}
