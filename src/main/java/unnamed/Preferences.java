/*
 * Keeps one lazily created instance. get is synchronized, so first calls arriving at the same time
 * still create only one.
 */
package unnamed;

/**
 * Settings shared by the screens while the app runs.
 */
public class Preferences {
	private static Preferences instance;
	
	private int clickCount;
	
	public static synchronized Preferences get() {
		if (instance == null) {
			instance = new Preferences();
		}
		return instance;
	}
	
	/** Counts one more button click. */
	public void recordClick() {
		clickCount++;
	}
}
