// Stand-in for the B4J runtime's DateTime keywords.
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;

public class DateTime {
	/**
	 * Null until setDateFormat runs, so Date throws; B4X starts with a default format.
	 */
	private static String dateFormat;

	public static void setDateFormat(String format) {
		dateFormat = format;
	}

	public static String Date(long ticks) {
		return new SimpleDateFormat(dateFormat).format(new java.util.Date(ticks));
	}

	public static long getNow() {
		return System.currentTimeMillis();
	}
}
