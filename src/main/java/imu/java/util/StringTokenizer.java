package imu.java.util;

/**
 * Splits a string into tokens at any of the delimiter characters; the platform's own tokenizer
 * does the work.
 */
public class StringTokenizer extends java.util.StringTokenizer
{
	public StringTokenizer(String str, String delim)
	{
		super(str, delim);
	}
}
