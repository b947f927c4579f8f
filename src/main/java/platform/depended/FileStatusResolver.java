package platform.depended;

import java.io.File;

public class FileStatusResolver {

	/**
	 * To verify whether the specific file or directory exists.
	 */
	public static boolean isFileExist(String aPath) {
		// The path is normalized first, so "a//b/" and "a/b" test the same file.
		File aFile = new File(verifyFilePath(aPath));
		return aFile.exists();
	}

	/**
	 * To remove redundant File.separator from the aPath parameter.
	 * 
	 * For example (On Unix-like system)
	 * 
	 * (1) "/a//b/////c/" will be modified as "/a/b/c"
	 * 
	 * (2) "a/b/" will be modified as "a/b"
	 */
	private static String verifyFilePath(String path) {
		if (path == null || path.equals(""))
			return "";

		// Backslashes become the platform separator so Windows-style input also splits into
		// segments.
		String adjusted_path = path.replace('\\', File.separatorChar);
		String verified_path = adjusted_path;
		java.util.StringTokenizer st = null;
		st = new java.util.StringTokenizer(verified_path, File.separator);
		String verified_path1 = "";
		while (st.hasMoreTokens()) {
			String tmp = st.nextToken();
			// Segments of only spaces are dropped; "a/ /b" becomes "a/b".
			tmp = tmp.trim();
			if (tmp.equals(""))
				continue;
			if (!verified_path1.equals(""))
				verified_path1 += File.separator;
			verified_path1 += tmp;
		}
		// resolve the heading slash of the file path
		if (adjusted_path.startsWith(File.separator)
				&& !verified_path1.startsWith(File.separator)) {
			// Tokenizing drops the leading separator, so it is restored; "///" becomes "/".
			verified_path1 = File.separator + verified_path1;
		}

		return verified_path1;
	}
}
