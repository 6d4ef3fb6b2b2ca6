/*
 * A single callback for the end of playback, carrying nothing about which sound ended.
 */
package unnamed;

public interface PlaybackListener {
	void onCompletion();
}
