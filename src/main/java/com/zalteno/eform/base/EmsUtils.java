package com.zalteno.eform.base;

public final class EmsUtils 
{
	/**
	 * Compares two texts that may be null; null comes before any text.
	 */
	public static int compareString(String aString1, String aString2)
	{
		if (aString1 == null)
			return aString2 == null ? 0 : -1;
		if (aString2 == null)
			return 1;
		return aString1.compareTo(aString2);
	}
}
