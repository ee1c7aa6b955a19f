// Stand-in for the B4J runtime's TextInputControlWrapper and its text field and text area.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;

public class TextInputControlWrapper<T extends TextInputControl> extends AbsObjectWrapper<T> {
	public String getText() {
		return getObject().getText();
	}

	public void setText(String text) {
		getObject().setText(text);
	}

	public int getSelectionStart() {
		return getObject().getSelection().getStart();
	}

	public int getSelectionEnd() {
		return getObject().getSelection().getEnd();
	}

	public void SetSelection(int start, int end) {
		getObject().selectRange(start, end);
	}

	public static class TextFieldWrapper extends TextInputControlWrapper<TextField> {
	}

	public static class TextAreaWrapper extends TextInputControlWrapper<TextArea> {
	}
}
