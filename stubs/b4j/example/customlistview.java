// Stand-in for the B4X custom view customlistview, over a ScrollPane holding a VBox of item panes.
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;

public class customlistview extends AbsObjectWrapper<ScrollPane> {
	private ObservableList<Node> _items() {
		return ((VBox) getObject().getContent()).getChildren();
	}

	public String _clear() throws Exception {
		_items().clear();
		return "";
	}

	/**
	 * The value argument is dropped here, unlike xCustomListView, which keeps it with the item for
	 * GetValue.
	 */
	public String _add(B4XViewWrapper _pnl, Object _value) throws Exception {
		_items().add((Node) _pnl.getObject());
		return "";
	}

	public int _getsize() throws Exception {
		return _items().size();
	}

	public B4XViewWrapper _getpanel(int _index) throws Exception {
		return AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _items().get(_index));
	}

	public int _getitemfromview(B4XViewWrapper _view) throws Exception {
		Node _n = (Node) _view.getObject();
		while (!_items().contains(_n)) {
			_n = _n.getParent();
		}
		return _items().indexOf(_n);
	}

	/**
	 * Jumps straight to the item, while xCustomListView's ScrollToItem scrolls there with an
	 * animation.
	 */
	public String _scrolltoitem(int _index) throws Exception {
		getObject().layout();
		double _h = getObject().getContent().getBoundsInLocal().getHeight() - getObject().getViewportBounds().getHeight();
		getObject().setVvalue(_h > 0 ? Math.min(1, _items().get(_index).getBoundsInParent().getMinY() / _h) : 0);
		return "";
	}
}
