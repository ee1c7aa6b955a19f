// Stand-in for the B4J runtime's JSONParser and JSONGenerator, over org.json.
package anywheresoftware.b4j.objects.collections;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {
	private String text;

	public void Initialize(String text) {
		this.text = text;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public Map NextObject() {
		Map m = new Map();
		m.setObject((java.util.Map) new JSONObject(text).toMap());
		return m;
	}

	public List NextArray() {
		List l = new List();
		l.setObject(new JSONArray(text).toList());
		return l;
	}

	public static class JSONGenerator {
		private JSONObject json;

		public void Initialize(Map map) {
			json = new JSONObject(map.getObject());
		}

		public String ToString() {
			return json.toString();
		}
	}
}
