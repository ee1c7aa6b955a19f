// Stand-in for the B4X custom view b4xseekbar, over a Slider (its ValueChanged is raised by PaneWrapper.LoadLayout).
package dhqi.vvprog;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.scene.control.Slider;

public class b4xseekbar extends AbsObjectWrapper<Slider> {
	public int _getvalue() throws Exception {
		return (int) Math.round(getObject().getValue());
	}
}
