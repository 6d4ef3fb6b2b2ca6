package unnamed;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one audio file through MediaPlayer. Every call but load does nothing before a successful
 * load.
 */
public class AudioPlayer {
	protected final String path;
	protected MediaPlayer player;
	
	public AudioPlayer(String path) {
		this.path = path;
	}
	
	/** Opens and prepares the file; false, with no player kept, when it cannot. */
	public boolean load() {
		release();
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.prepare();
			return true;
		} catch (IOException | RuntimeException e) {
			release();
			return false;
		}
	}
	
	public void setLooping(boolean looping) {
		if (player != null) {
			player.setLooping(looping);
		}
	}
	
	public void setOnCompletionListener(final PlaybackListener listener) {
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					listener.onCompletion();
				}
			});
		}
	}
	
	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}
	
	public void seekTo(int millis) {
		if (player != null) {
			player.seekTo(millis);
		}
	}
	
	public void play() {
		if (player != null) {
			player.start();
		}
	}
	
	public void pause() {
		if (isPlaying()) {
			player.pause();
		}
	}
	
	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
