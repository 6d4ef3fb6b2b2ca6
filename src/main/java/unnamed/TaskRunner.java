/*
 * Holds one shared single-thread executor, so callbacks posted from any thread run in the order
 * posted and never overlap.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs posted callbacks one at a time on a single worker thread.
 */
public class TaskRunner {
	private static TaskRunner instance;
	
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	
	public static synchronized TaskRunner getInstance() {
		if (instance == null) {
			instance = new TaskRunner();
		}
		return instance;
	}
	
	/**
	 * Returns at once. callback.run happens later on the worker thread, so it must not touch views
	 * directly.
	 */
	public void post(final Callback callback) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				callback.run();
			}
		});
	}
}
