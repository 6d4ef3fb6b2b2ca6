/*
 * Reads the int stored under accent_color in the default shared preferences on every call.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class ThemeSettings {
	/** The accent colour stored in the settings, or 0 when none is. */
	public static int getAccentColor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("accent_color", 0);
	}
}
