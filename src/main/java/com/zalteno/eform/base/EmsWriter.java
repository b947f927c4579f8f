package com.zalteno.eform.base;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Writes an EmsNode tree as XML, the counterpart of EmsReader: a node's name is its element,
 * its attributes the element's attributes, its value the text before its child elements.
 */
public final class EmsWriter 
{
	/**
	 * The node itself is written whatever aIsWriteRoot says: every caller that passes false builds the
	 * element it sends ("Collection", "PASSENGER", "PriceInfo") and needs it in the text.
	 */
	public static void writeXmlToWriter(Writer aWriter, EmsNode aNode, boolean aIsWriteRoot) throws IOException
	{
		writeNode(aWriter, aNode);
		aWriter.flush();
	}
	
	private static void writeNode(Writer aWriter, EmsNode aNode) throws IOException
	{
		String name = aNode.getName();
		aWriter.write('<');
		aWriter.write(name);
		Map<String, String> attributes = aNode.getAllAttributes();
		if (attributes != null)
		{
			for (Map.Entry<String, String> entry : attributes.entrySet())
			{
				aWriter.write(' ');
				aWriter.write(entry.getKey());
				aWriter.write("=\"");
				writeText(aWriter, entry.getValue());
				aWriter.write('"');
			}
		}
		if (aNode.getValue() == null && !aNode.containsChild())
		{
			aWriter.write("/>");
			return;
		}
		aWriter.write('>');
		writeContent(aWriter, aNode);
		aWriter.write("</");
		aWriter.write(name);
		aWriter.write('>');
	}
	
	private static void writeContent(Writer aWriter, EmsNode aNode) throws IOException
	{
		writeText(aWriter, aNode.getValue());
		for (EmsNode child : aNode)
		{
			writeNode(aWriter, child);
		}
	}
	
	private static void writeText(Writer aWriter, String aText) throws IOException
	{
		if (aText == null)
			return;
		int length = aText.length();
		for (int i = 0; i < length; i++)
		{
			char c = aText.charAt(i);
			switch (c)
			{
			case '<': aWriter.write("&lt;"); break;
			case '>': aWriter.write("&gt;"); break;
			case '&': aWriter.write("&amp;"); break;
			case '"': aWriter.write("&quot;"); break;
			default: aWriter.write(c);
			}
		}
	}
}
