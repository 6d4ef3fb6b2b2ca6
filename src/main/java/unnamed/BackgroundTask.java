package unnamed;

import android.os.AsyncTask;

/**
 * Runs a TaskCallback: onStart on the UI thread, onRun on the serial background executor, then
 * onFinish on the UI thread. Tasks run one after another, in the order they were executed.
 */
public class BackgroundTask extends AsyncTask<Void, Void, Void> {
	private final TaskCallback callback;
	
	public BackgroundTask(TaskCallback callback) {
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		callback.onStart();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		callback.onRun();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		callback.onFinish();
	}
}
