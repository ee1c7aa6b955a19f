// Stand-in for the B4J runtime's B4XViewWrapper: any view, and its XUI colours.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

public class B4XViewWrapper extends AbsObjectWrapper<Object> {
	public Object getTag() {
		return ((Node) getObject()).getUserData();
	}

	public boolean getVisible() {
		return ((Node) getObject()).isVisible();
	}

	public void setVisible(boolean visible) {
		((Node) getObject()).setVisible(visible);
	}

	public void setColor(int color) {
		((Region) getObject()).setBackground(new Background(new BackgroundFill(XUI.toColor(color), null, null)));
	}

	/**
	 * Only Labeled nodes such as labels and buttons work here, and a TextField or TextArea throws
	 * ClassCastException, unlike B4XView.TextColor in B4J, which also sets the text colour of text
	 * fields and text areas.
	 */
	public void setTextColor(int color) {
		((Labeled) getObject()).setTextFill(XUI.toColor(color));
	}

	public List GetAllViewsRecursive() {
		List views = new List();
		views.Initialize();
		addViews((Node) getObject(), views);
		return views;
	}

	private static void addViews(Node node, List views) {
		if (node instanceof Pane) {
			for (Node child : ((Pane) node).getChildren()) {
				views.Add(child);
				addViews(child, views);
			}
		}
	}

	public static class XUI {
		public static int Color_ARGB(int alpha, int red, int green, int blue) {
			return alpha << 24 | red << 16 | green << 8 | blue;
		}

		static Color toColor(int argb) {
			return Color.rgb(argb >> 16 & 255, argb >> 8 & 255, argb & 255, (argb >>> 24) / 255.0);
		}
	}
}
