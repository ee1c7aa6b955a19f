// Stand-in for the archiver library ArchiverForB4A: unzips every entry into a folder, with java.util.zip.
package flm.b4a.archiver;

import anywheresoftware.b4a.BA;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiverForB4A {
	/**
	 * Runs synchronously and ignores eventName, so no UnZipDone event fires, unlike the library's
	 * UnZip.
	 */
	public void UnZip(BA ba, String dir, String fileName, String outDir, String eventName) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new java.io.File(dir, fileName)))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				Path target = Path.of(outDir, e.getName());
				if (e.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
