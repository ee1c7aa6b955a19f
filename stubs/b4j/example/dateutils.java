// Stand-in for the B4X library module dateutils: main only runs its process globals.
package b4j.example;

public class dateutils {
	public static String _process_globals() throws Exception {
		return "";
	}
}
