/*
 * One callback for component clicks; Button, Command and Dialog pass 0 for x, y and action.
 */
package com.calvolia.widget;

/**
 * Receives the clicks of components.
 */
public interface ComponentListener {
	void componentClick(Component component, int x, int y, int action);
}
