/*
 * Connects a LoadListener to a BackgroundTask whose background step is empty, so onStart and
 * onDone simply follow the task's own start and finish.
 */
package unnamed;

/**
 * The splash screen's task: onStart, then a pass through the background executor, then onDone
 * on the UI thread. onError follows when the task cannot be run.
 */
public class LoadTask {
	private final LoadListener listener;
	private BackgroundTask task;
	
	public LoadTask(LoadListener listener) {
		this.listener = listener;
	}
	
	public void execute() {
		try {
			// If creating or starting the task throws a RuntimeException, onError runs instead and
			// task may stay null, which cancel checks for.
			task = new BackgroundTask(new TaskCallback() {
				@Override
				public void onStart() {
					listener.onStart();
				}
				
				@Override
				public void onRun() {
				}
				
				@Override
				public void onFinish() {
					listener.onDone();
				}
			});
			task.execute();
		} catch (RuntimeException e) {
			listener.onError();
		}
	}
	
	/** After this, onDone never comes. */
	public void cancel() {
		if (task != null) {
			task.cancel(false);
		}
	}
}
