/*
 * Reads the display metrics from the activity's resources on every call. Index 0 holds the width
 * and index 1 the height.
 */
package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenSize {
	/** The screen's width and height in pixels. */
	public static int[] measure(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new int[] {metrics.widthPixels, metrics.heightPixels};
	}
}
