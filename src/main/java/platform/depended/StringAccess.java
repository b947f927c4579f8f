package platform.depended;

import java.util.Vector;

public class StringAccess {

	/**
	 * Appends to aResult the pieces of aSource between the delimiters, in order; empty pieces
	 * between two delimiters are kept. A null or empty source adds nothing.
	 */
	public static void splitString(String aSource, String aDelimiter, Vector aResult) {
		if (aSource == null || aSource.length() == 0) {
			return;
		}
		int start = 0;
		int idx;
		while ((idx = aSource.indexOf(aDelimiter, start)) >= 0) {
			aResult.addElement(aSource.substring(start, idx));
			start = idx + aDelimiter.length();
		}
		aResult.addElement(aSource.substring(start));
	}
}
