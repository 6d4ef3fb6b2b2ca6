/*
 * Two static checks that read system state on every call, with nothing cached.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class NetworkUtils {
	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null and so false. A network that exists but is not yet
		// connected is also false.
		return info != null && info.isConnected();
	}
	
	public static boolean isExternalStorageAvailable() {
		// Only the fully mounted state counts, so read-only storage gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
