/*
 * Single-method callback through which a player is asked to play.
 */
package com.calvolia.callback;

/**
 * A player that plays (again, for its next loop).
 */
public interface PlaybackListener {
	void play();
}
