/*
 * Keeps one shared instance that owns at most one MediaPlayer at a time.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the short click sound. One player at a time; a new click replaces the previous one.
 */
public class SoundManager {
	private static SoundManager instance;
	
	private MediaPlayer player;
	
	public static synchronized SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}
	
	/** MediaPlayer.create gives null when the sound cannot be opened; then nothing plays. */
	public void play(Context context, int rawId) {
		// Releasing first frees the previous player even while it is still playing, so rapid
		// clicks never pile up players.
		release();
		player = MediaPlayer.create(context, rawId);
		if (player != null) {
			player.start();
		}
	}
	
	public void release() {
		if (player != null) {
			player.release();
			// Clearing the field makes a second release do nothing.
			player = null;
		}
	}
}
