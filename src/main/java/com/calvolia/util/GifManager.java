/*
 * Registers itself with TickScheduler while at least one GIF is shown, and on each tick advances
 * every shown GIF and then repaints the display. Adding the first GIF starts the ticks, and
 * removing the last one stops them.
 */
package com.calvolia.util;

import java.util.ArrayList;
import java.util.List;

import com.calvolia.widget.Display;
import com.calvolia.widget.GifImage;

/**
 * The GIFs on screen: while there are any, they move on and the display is drawn again each tick.
 */
public class GifManager implements Ticker {
	private static final GifManager instance = new GifManager();
	/**
	 * Duplicates are allowed: a GIF added twice advances twice per tick and needs two removes.
	 */
	private final List<GifImage> shown = new ArrayList<>();

	public static GifManager getInstance() {
		return instance;
	}

	public synchronized boolean contains(GifImage gif) {
		return shown.contains(gif);
	}

	public synchronized void add(GifImage gif) {
		if (shown.isEmpty()) {
			TickScheduler.getInstance().add(this);
		}
		shown.add(gif);
	}

	public synchronized void remove(GifImage gif) {
		shown.remove(gif);
		if (shown.isEmpty()) {
			TickScheduler.getInstance().remove(this);
		}
	}

	@Override
	public synchronized void execute() {
		// Holds the same lock as add and remove while it advances each GIF in list order.
		for (GifImage gif : shown) {
			gif.advance();
		}
		Display.repaint();
	}
}
