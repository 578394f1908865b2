/*
 * Replays a finished player according to its loop count.
 */
package com.calvolia.adapter.ui;

import android.media.MediaPlayer;

import com.calvolia.adapter.Logger;

/**
 * At the end of a play, plays the player again while loops remain (a negative loop plays
 * forever); after the last, its loops are set back for the next play.
 */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	private final AudioPlayer player;

	PlaybackCompletionListener(AudioPlayer player) {
		this.player = player;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Worked example for loop 3: the first completion makes it 2 and replays, the second makes
		// it 1 and replays, and the third resets it, giving three plays; 0 or 1 means no replay,
		// and a negative loop is never decremented.
		if (player.loop > 1 || player.loop < 0) {
			if (player.loop > 1) {
				player.loop--;
			}
			// Rewinds to the start before play is called again.
			mp.seekTo(0);
			player.play();
		} else {
			player.loop = player.initialLoop;
			Logger.debug("music complete: " + player.getName());
		}
	}
}
