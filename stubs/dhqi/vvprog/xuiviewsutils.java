// Stand-in for the B4X library module xuiviewsutils: main only runs its process globals.
package dhqi.vvprog;

public class xuiviewsutils {
	public static String _process_globals() throws Exception {
		return "";
	}
}
