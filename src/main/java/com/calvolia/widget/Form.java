/*
 * Keeps the page's content pane, its commands in the order they were added, and the one command
 * run by the main key, which need not be in the list.
 */
package com.calvolia.widget;

import java.util.Arrays;

/**
 * The body of a page: its content pane and its commands, shown as buttons under it.
 */
public class Form {
	public Command[] commands = new Command[0];
	public final Pane content = new Pane(0);
	/** The command that the form's main key runs. */
	public Command command;

	public void addCommand(Command command) {
		// The array grows by one per call, and the same command can be added twice.
		commands = Arrays.copyOf(commands, commands.length + 1);
		commands[commands.length - 1] = command;
	}

	public void setCommand(Command command) {
		this.command = command;
	}
}
