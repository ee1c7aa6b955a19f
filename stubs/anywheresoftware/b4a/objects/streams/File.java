// Stand-in for the B4J runtime's File: files in folders, and an output stream.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class File {
	public static String Combine(String dir, String fileName) {
		return new java.io.File(dir, fileName).getPath();
	}

	public static boolean Exists(String dir, String fileName) {
		return new java.io.File(dir, fileName).exists();
	}

	public static void MakeDir(String parent, String dir) {
		new java.io.File(parent, dir).mkdirs();
	}

	public static boolean Delete(String dir, String fileName) {
		return new java.io.File(dir, fileName).delete();
	}

	public static OutputStreamWrapper OpenOutput(String dir, String fileName, boolean append) throws IOException {
		OutputStreamWrapper out = new OutputStreamWrapper();
		out.setObject(new FileOutputStream(new java.io.File(dir, fileName), append));
		return out;
	}

	public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
		public void WriteBytes(byte[] buffer, int start, int length) throws IOException {
			getObject().write(buffer, start, length);
		}

		public void Flush() throws IOException {
			getObject().flush();
		}

		public void Close() throws IOException {
			getObject().close();
		}
	}
}
