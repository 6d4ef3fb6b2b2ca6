/*
 * Declares the three steps that LoadTask hands to a BackgroundTask.
 */
package unnamed;

/**
 * Steps of a BackgroundTask: onStart and onFinish run on the UI thread, onRun in the background.
 */
public interface TaskCallback {
	void onStart();
	void onRun();
	void onFinish();
}
