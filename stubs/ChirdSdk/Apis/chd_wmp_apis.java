/* Stand-in for the camera board maker's SDK (ChirdSdk), written for this project from its callers. */
package ChirdSdk.Apis;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File helpers: sizes in bytes; copies return 0, or -1 on failure. */
public class chd_wmp_apis {

	public long CHD_WMP_File_GetSize(String filename) {
		return new File(filename).length();
	}

	public int CHD_WMP_File_Copy(String src, String dest) {
		return copy(new File(src), new File(dest));
	}

	public long CHD_WMP_Folder_GetSize(String path) {
		return size(new File(path));
	}

	public int CHD_WMP_Folder_Copy(String src, String dest) {
		return copy(new File(src), new File(dest));
	}

	private long size(File f) {
		File[] list = f.listFiles();
		if (list == null)
			return f.length();
		long n = 0;
		for (File c : list)
			n += size(c);
		return n;
	}

	private int copy(File src, File dest) {
		try {
			File[] list = src.listFiles();
			if (list == null) {
				if (dest.getParentFile() != null)
					dest.getParentFile().mkdirs();
				Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return 0;
			}
			dest.mkdirs();
			for (File c : list)
				if (copy(c, new File(dest, c.getName())) < 0)
					return -1;
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
