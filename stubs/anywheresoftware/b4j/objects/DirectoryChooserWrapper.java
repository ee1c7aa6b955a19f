// Stand-in for the B4J runtime's DirectoryChooserWrapper. A native dialog can't be driven, so a test's own call may answer the next Show.
package anywheresoftware.b4j.objects;

import javafx.stage.DirectoryChooser;

public class DirectoryChooserWrapper {
	public static String nextAnswer;
	private DirectoryChooser chooser;

	public void Initialize() {
		chooser = new DirectoryChooser();
	}

	public String Show(Form owner) {
		String answer = nextAnswer;
		nextAnswer = null;
		if (answer != null) {
			return answer;
		}
		java.io.File dir = chooser.showDialog(owner.stage);
		return dir == null ? "" : dir.getPath();
	}
}
