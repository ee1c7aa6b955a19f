// Stand-in for the B4X custom view swiftbutton, over a Button (its Click is raised by PaneWrapper.LoadLayout).
package dhqi.vvprog;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.scene.control.Button;

public class swiftbutton extends AbsObjectWrapper<Button> {
	public String _setenabled(boolean _enabled) throws Exception {
		getObject().setDisable(!_enabled);
		return "";
	}
}
