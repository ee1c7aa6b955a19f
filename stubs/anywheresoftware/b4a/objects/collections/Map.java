// Stand-in for the B4J runtime's Map: a LinkedHashMap inside.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Map extends AbsObjectWrapper<java.util.Map<Object, Object>> {
	public void Initialize() {
		setObject(new LinkedHashMap<>());
	}

	public void Put(Object key, Object value) {
		getObject().put(key, value);
	}

	public Object Get(Object key) {
		return getObject().get(key);
	}

	public boolean ContainsKey(Object key) {
		return getObject().containsKey(key);
	}

	public List Keys() {
		List keys = new List();
		keys.setObject(new ArrayList<>(getObject().keySet()));
		return keys;
	}

	public void Clear() {
		getObject().clear();
	}
}
