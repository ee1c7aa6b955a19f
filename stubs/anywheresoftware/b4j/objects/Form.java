// Stand-in for the B4J runtime's Form: a window with a root pane.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class Form {
	public Stage stage;
	private final PaneWrapper.ConcretePaneWrapper rootPane = new PaneWrapper.ConcretePaneWrapper();

	public void initWithStage(BA ba, Stage stage, double width, double height) {
		this.stage = stage;
		Pane root = new Pane();
		stage.setScene(new Scene(root, width, height));
		rootPane.setObject(root);
	}

	/**
	 * The event name is ignored, so no form events reach subs, unlike B4J, which raises them.
	 */
	public void Initialize(BA ba, String eventName, double width, double height) {
		Stage modal = new Stage();
		modal.initModality(Modality.APPLICATION_MODAL);
		initWithStage(ba, modal, width, height);
	}

	public PaneWrapper.ConcretePaneWrapper getRootPane() {
		return rootPane;
	}

	public void setTitle(String title) {
		stage.setTitle(title);
	}

	public void Show() {
		stage.show();
	}

	public void ShowAndWait() {
		stage.showAndWait();
	}

	public void Close() {
		stage.close();
	}
}
