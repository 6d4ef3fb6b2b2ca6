/*
 * Reads a whole file from the app's assets into one string, decoded with the platform default
 * charset, with every line, the last included, ended by a single newline. An IOException, even
 * partway through, is printed and yields null instead of partial text.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawTextReader {
	private static final String TAG = RawTextReader.class.getSimpleName();
	
	public static String readTextResource(Context context, String resName) {
		String buffer = null;
		
		try (InputStream inputStream = context.getAssets().open(resName);
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
			StringBuilder builder = new StringBuilder();
			String line;
			
			while ((line = reader.readLine()) != null) {
				builder.append(line);
				builder.append("\n");
			}
			
			buffer = builder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		

		return buffer;
	}
}
