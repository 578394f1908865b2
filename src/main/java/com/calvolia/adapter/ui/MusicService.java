/*
 * A single instance holds activeKeys, while players is a static field that starts null; neither
 * collection is synchronized here.
 */
package com.calvolia.adapter.ui;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The players of the sessions: by session key and path, and the keys of the sessions that have
 * players.
 */
public class MusicService {
	private static final MusicService instance = new MusicService();
	public static Map<String, AudioPlayer> players;
	public final Set<String> activeKeys = new HashSet<>();

	public static MusicService instance() {
		return instance;
	}
}
