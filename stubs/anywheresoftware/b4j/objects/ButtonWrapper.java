// Stand-in for the B4J runtime's ButtonWrapper.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.scene.control.Button;

public class ButtonWrapper extends AbsObjectWrapper<Button> {
}
