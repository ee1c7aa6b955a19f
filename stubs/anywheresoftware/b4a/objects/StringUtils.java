// Stand-in for the B4J runtime's StringUtils.
package anywheresoftware.b4a.objects;

import java.util.Base64;

public class StringUtils {
	public byte[] DecodeBase64(String data) {
		return Base64.getDecoder().decode(data);
	}
}
