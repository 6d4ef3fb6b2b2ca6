/*
 * Changes screens so that the transition override always comes right after startActivity, where
 * Android needs it to apply.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public class Navigator {
	/**
	 * Starts the intent with the two animations, and finishes the current screen when asked.
	 */
	public static void navigate(Activity activity, int enterAnim, int exitAnim, boolean finishCurrent, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(enterAnim, exitAnim);
		if (finishCurrent) {
			activity.finish();
		}
	}
}
