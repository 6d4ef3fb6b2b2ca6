/*
 * Two string checks: whether a string is empty, and whether it holds characters a file name may
 * not hold.
 */
package unnamed;

public class TextUtil {
	/** Characters that a file name may not hold. */
	private static final String INVALID_FILE_NAME_CHARS = "/\\:*?\"<>|";
	
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
	
	/** True when the text holds a character that a file name may not hold, control ones included. */
	public static boolean hasInvalidChars(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < ' ' || INVALID_FILE_NAME_CHARS.indexOf(c) >= 0) {
				return true;
			}
		}
		return false;
	}
}
