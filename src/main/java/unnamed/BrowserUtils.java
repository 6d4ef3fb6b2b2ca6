package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtils {
	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
