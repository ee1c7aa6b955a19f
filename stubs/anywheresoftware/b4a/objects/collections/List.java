// Stand-in for the B4J runtime's List: a java.util.List inside.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.util.ArrayList;

public class List extends AbsObjectWrapper<java.util.List<Object>> implements BA.IterableList {
	public void Initialize() {
		setObject(new ArrayList<>());
	}

	public void Add(Object item) {
		getObject().add(item);
	}

	public Object Get(int index) {
		return getObject().get(index);
	}

	public int getSize() {
		return getObject().size();
	}

	public void Clear() {
		getObject().clear();
	}

	public void RemoveAt(int index) {
		getObject().remove(index);
	}

	@SuppressWarnings("unchecked")
	public void Sort(boolean ascending) {
		getObject().sort((a, b) -> ascending ? ((Comparable<Object>) a).compareTo(b) : ((Comparable<Object>) b).compareTo(a));
	}
}
