// Stand-in for the B4J runtime's ImageViewWrapper.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.scene.image.ImageView;

public class ImageViewWrapper extends AbsObjectWrapper<ImageView> {
}
