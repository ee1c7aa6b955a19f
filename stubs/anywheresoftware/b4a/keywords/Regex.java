// Stand-in for the B4J runtime's Regex keywords.
package anywheresoftware.b4a.keywords;

public class Regex {
	public static boolean IsMatch(String pattern, String text) {
		return text.matches(pattern);
	}

	public static String[] Split(String pattern, String text) {
		return text.split(pattern);
	}
}
