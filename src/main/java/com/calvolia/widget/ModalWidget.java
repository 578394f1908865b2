package com.calvolia.widget;

/**
 * A widget shown above the page until it is closed.
 */
public abstract class ModalWidget extends Component {
	/** 1: Back closes it. */
	public int mode;

	/**
	 * Keeps the int mode given at construction and leaves close to subclasses.
	 */
	protected ModalWidget(int mode) {
		this.mode = mode;
	}

	public abstract void close();
}
