// Stand-in for the B4J runtime's JFX: message boxes.
package anywheresoftware.b4j.objects;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;

public class JFX {
	public static final Alert.AlertType MSGBOX_WARNING = Alert.AlertType.WARNING;
	public static final Alert.AlertType MSGBOX_CONFIRMATION = Alert.AlertType.CONFIRMATION;

	public static int Msgbox2(Form owner, String message, String title, String positive, String cancel, String negative, Alert.AlertType type) {
		Alert alert = new Alert(type, message);
		alert.initOwner(owner.stage);
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.getButtonTypes().clear();
		ButtonType[] buttons = {new ButtonType(positive, ButtonData.YES), new ButtonType(cancel, ButtonData.CANCEL_CLOSE), new ButtonType(negative, ButtonData.NO)};
		for (ButtonType button : buttons) {
			if (!button.getText().isEmpty()) {
				alert.getButtonTypes().add(button);
			}
		}
		if (alert.getButtonTypes().isEmpty()) {
			alert.getButtonTypes().add(ButtonType.OK);
		}
		ButtonData answer = alert.showAndWait().map(ButtonType::getButtonData).orElse(ButtonData.CANCEL_CLOSE);
		return answer == ButtonData.NO ? DialogResponse.NEGATIVE : answer == ButtonData.CANCEL_CLOSE ? DialogResponse.CANCEL : DialogResponse.POSITIVE;
	}
}
