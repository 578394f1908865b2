/*
 * Holds one shared Back command, captioned in the private constructor and reached through
 * getInstance.
 */
package com.calvolia.widget;

/**
 * The toolkit's shared parts.
 */
public class Toolkit {
	private static final Toolkit instance = new Toolkit();

	/** Back: leaves the page shown, then tells its listener. */
	public final Command defaultCommand = new Command("back");

	private Toolkit() {
		defaultCommand.setCaption("Back");
	}

	public static Toolkit getInstance() {
		return instance;
	}
}
