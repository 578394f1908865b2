/*
 * Plays a Movie against the uptime clock from the moment of construction; advance sets the frame
 * time to the elapsed time modulo the duration.
 */
package com.calvolia.widget;

import android.graphics.Movie;
import android.os.SystemClock;

/**
 * An animated GIF: its frames play from the moment it is decoded.
 */
public class GifImage {
	public Movie movie;
	private final long start = SystemClock.uptimeMillis();

	public GifImage(Movie movie) {
		this.movie = movie;
	}

	/** Moves the animation to the current time. */
	public void advance() {
		if (movie != null && movie.duration() > 0) {
			// With a duration of 1000 ms and 2350 ms since start, the time is 350. A zero duration
			// is skipped above, so the modulo never divides by zero.
			movie.setTime((int) ((SystemClock.uptimeMillis() - start) % movie.duration()));
		}
	}

	public void dispose() {
		movie = null;
	}
}
