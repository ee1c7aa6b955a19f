// Stand-in for the B4X custom view anotherprogressbar, over a ProgressBar whose tag is this object.
package dhqi.vvprog;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.scene.control.ProgressBar;

public class anotherprogressbar extends AbsObjectWrapper<ProgressBar> {
	private boolean _indeterminate = false;
	private int _value = 0;

	@Override
	public void setObject(ProgressBar bar) {
		super.setObject(bar);
		bar.setUserData(this);
	}

	public String _setindeterminate(boolean _b) throws Exception {
		_indeterminate = _b;
		return _showprogress();
	}

	public String _setvalue(int _v) throws Exception {
		_value = _v;
		return _showprogress();
	}

	private String _showprogress() {
		getObject().setProgress(_indeterminate ? ProgressBar.INDETERMINATE_PROGRESS : _value / 100.0);
		return "";
	}
}
