// Stand-in for the B4J runtime's PaneWrapper: loads a layout, binds its views to the module's fields and raises their events.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import java.lang.reflect.Field;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.Pane;

public class PaneWrapper {
	public static class ConcretePaneWrapper extends B4XViewWrapper {
		/**
		 * The eventName argument is ignored here, so the pane raises none of its own events,
		 * unlike B4J's Pane.
		 */
		public void Initialize(BA ba, String eventName) {
			setObject(new Pane());
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		public void LoadLayout(BA ba, String name) throws Exception {
			FXMLLoader loader = new FXMLLoader(PaneWrapper.class.getResource("/Files/" + name + ".fxml"));
			((Pane) getObject()).getChildren().add(loader.load());
			for (Object view : GetAllViewsRecursive().getObject()) {
				if (((Node) view).getUserData() == null) {
					((Node) view).setUserData("");
				}
			}
			for (java.util.Map.Entry<String, Object> e : loader.getNamespace().entrySet()) {
				String id = e.getKey().toLowerCase();
				Object view = e.getValue();
				Field field;
				try {
					field = ba.module.getField("_" + id);
				} catch (NoSuchFieldException notBound) {
					continue;
				}
				AbsObjectWrapper wrapper = (AbsObjectWrapper) field.getType().getDeclaredConstructor().newInstance();
				wrapper.setObject(view);
				field.set(null, wrapper);
				if (view instanceof ButtonBase) {
					((ButtonBase) view).setOnAction(a -> ba.raiseEvent(view, id + "_click"));
				} else if (view instanceof ComboBox) {
					ComboBox<?> combo = (ComboBox<?>) view;
					combo.getSelectionModel().selectedIndexProperty().addListener((o, old, index) -> ba.raiseEvent(view, id + "_selectedindexchanged", index.intValue(),
							index.intValue() < 0 ? null : combo.getItems().get(index.intValue())));
				} else if (view instanceof TextInputControl) {
					((TextInputControl) view).textProperty().addListener((o, old, text) -> ba.raiseEvent(view, id + "_textchanged", old, text));
				} else if (view instanceof Slider) {
					((Slider) view).valueProperty().addListener((o, old, value) -> ba.raiseEvent(view, id + "_valuechanged", (int) Math.round(value.doubleValue())));
				}
			}
		}

		/**
		 * The duration is ignored and the pane moves and resizes at once, whereas B4J animates the
		 * change over that many milliseconds.
		 */
		public void SetLayoutAnimated(int duration, double left, double top, double width, double height) {
			Pane pane = (Pane) getObject();
			pane.relocate(left, top);
			pane.setPrefSize(width, height);
		}
	}
}
