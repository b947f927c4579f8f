/*
 * Loads an entire CSV source into memory as rows of string fields, then hands the rows out one at
 * a time. The static read methods decode the input with the given charset, join its lines with
 * newlines and parse the text. readLine walks the parsed rows forward and has no rewind.
 */
package com.zalteno.airlines.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

public class CSVReader
{
	private int _position = 0;
	private Vector<String[]> _lines = new Vector<String[]>();

	/**
	 * Returns null for a null stream; a decoding failure is only printed and yields a reader
	 * holding whatever was parsed, possibly no rows.
	 */
	public static CSVReader read(InputStream aStream, String aCharset)
	{
		if (aStream == null)
			return null;
		CSVReader csv_reader = new CSVReader();
		try {
			Reader reader = new InputStreamReader(aStream, aCharset);
			csv_reader.read(reader);
			reader.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return csv_reader;
	}

	public static CSVReader read(String aFilePath, String aCharset)
	{
		File file = new File(aFilePath);
		// A missing file gives null rather than an empty reader.
		if (!file.exists())
			return null;
		CSVReader csv_reader = new CSVReader();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			Reader reader = new InputStreamReader(fis, aCharset);
			csv_reader.read(reader);
			reader.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return csv_reader;
	}

	public static CSVReader read(String aFilePath)
	{
		return read(aFilePath, "utf8");
	}

	private CSVReader()
	{}

	private void read(Reader aReader)
	{
		if (aReader == null)
			return;
		BufferedReader reader = new BufferedReader(aReader);
		// Resetting position and rows lets one reader be refilled from scratch.
		_position = 0;
		_lines.clear();
		StringBuilder builder = new StringBuilder();
		try {
			String read_line = reader.readLine();
			boolean first_line = true;
			while (read_line != null) {
				if (!first_line)
					builder.append("\n");
				first_line = false;
				builder.append(read_line);
				read_line = reader.readLine();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		parserString(builder.toString());
	}

	/**
	 * Splits on commas and newlines outside double quotes; each field is trimmed and loses one
	 * pair of enclosing quotes. Example: a, "b,c" ,d yields the three fields a, b,c and d.
	 */
	private void parserString(String aString)
	{
		if (aString == null || aString.length() == 0)
			return;
		int start = 0, end = 0;
		Vector<String> buffer = new Vector<String>();
		buffer.clear();
		char[] chars = aString.toCharArray();
		int len = chars.length;
		boolean parsing_string = false;
		for (; end < len; end++) {
			char c = chars[end];
			// A backslash escapes the next character.
			if (c == '\\' && end + 1 < len) {
				// Skipping the next character stops an escaped quote or comma from toggling
				// quoting or splitting; both characters stay in the field text.
				end++;
				continue;
			}
			if (c == '"') {
				if (parsing_string == false) {
					parsing_string = true;
				}
				else {
					parsing_string = false;
				}
			}
			if (parsing_string) {
				continue;
			}
			if (c == ',') {
				if (end >= start) {
					String new_string = new String(chars, start, end - start).trim();
					if (new_string.length() > 1 && new_string.startsWith("\"") && new_string.endsWith("\""))
						new_string = new_string.substring(1, new_string.length() - 1);
					buffer.add(new_string);
				}
				start = end + 1;
			}
			if (c == '\n') {
				if (end >= start) {
					String new_string = new String(chars, start, end - start).trim();
					if (new_string.length() > 1 && new_string.startsWith("\"") && new_string.endsWith("\""))
						new_string = new_string.substring(1, new_string.length() - 1);
					buffer.add(new_string);
				}
				_lines.add(buffer.toArray(new String[buffer.size()]));
				buffer.clear();
				start = end + 1;
			}
		}
		// The text after the last separator is always added as a field, even when empty, so "a,b,"
		// gives three fields with the last one empty.
		if (end >= start) {
			String new_string = new String(chars, start, end - start).trim();
			if (new_string.length() > 1 && new_string.startsWith("\"") && new_string.endsWith("\""))
				new_string = new_string.substring(1, new_string.length() - 1);
			buffer.add(new_string);
		}
		if (buffer.size() > 0) {
			_lines.add(buffer.toArray(new String[buffer.size()]));
			buffer.clear();
		}
	}

	/**
	 * Returns null once every row has been handed out.
	 */
	public String[] readLine()
	{
		if (_position >= _lines.size())
			return null;
		String row[] = _lines.get(_position);
		_position++;
		return row;
	}
}
