/*
 * Sends debug lines to logcat, switched by one static flag that starts on and applies to every
 * caller at once.
 */
package unnamed;

import android.util.Log;

public class Logger {
	private static boolean enabled = true;
	
	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}
	
	public static void log(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}
}
