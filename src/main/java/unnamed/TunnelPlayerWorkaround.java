package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

public class TunnelPlayerWorkaround {
	public static boolean isTunnelDecodeEnabled(Context context) {
		// False until the preference has been stored.
		return PrefStore.getBoolean(context, "tunnel.decode", false);
	}
	
	public static MediaPlayer createSilentMediaPlayer(Context context) {
		MediaPlayer mp = null;
		
		try {
			// MediaPlayer.create returns null on failure. The next call then throws, and the catch
			// path returns null, as it does for a player that it had to release.
			mp = MediaPlayer.create(context, R.raw.silence);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			return mp;
		} catch (RuntimeException e) {
			Log.e("TunnelPlayerWorkaround", "createSilentMediaPlayer()", e);
			
			if (mp != null) {
				try {
					mp.release();
				} catch (IllegalStateException e2) {}
			}
			
			return null;
		}
	}
}
