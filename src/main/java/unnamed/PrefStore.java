/*
 * Reads one boolean from the app's default shared preferences, giving defaultValue when the key is
 * absent.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefStore {
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}
}
