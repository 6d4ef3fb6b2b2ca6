/*
 * Three loading events a caller reacts to, with no data passed.
 */
package unnamed;

public interface LoadListener {
	void onStart();
	void onError();
	void onDone();
}
