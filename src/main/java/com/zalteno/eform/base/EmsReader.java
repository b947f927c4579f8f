/*
 * Parses XML from a file, a path, a string, a stream, a reader or an InputSource into a tree of
 * EmsNode objects. Every overload ends in readXmlFromInputSource, which builds a SAX parser, makes
 * entity lookups return empty content, and drives the private content handler. The handler keeps a
 * cursor on the open element: startElement creates a child under it, or fills the root for the
 * first element; characters appends text to it; endElement trims the text, notifies the node and
 * moves the cursor back to the parent. Exceptions caught inside readXmlFromInputSource are
 * printed, and the call then returns null. A root node passed in by the caller is reused and
 * renamed rather than replaced.
 */
package com.zalteno.eform.base;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class EmsReader 
{
	public static EmsNode readXmlFromFile(File aFile)
	{
		return readXmlFromFile(aFile, null);
	}
	
	/**
	 * Returns null when aFile is null or does not exist; otherwise it reads through
	 * readXmlFromStream with the same root node.
	 */
	public static EmsNode readXmlFromFile(File aFile, EmsNode aRootNode)
	{
		EmsNode result = null;
		
		if (aFile != null && aFile.exists())
		{
			try {
				InputStream is = new FileInputStream(aFile);
				result = EmsReader.readXmlFromStream(is, aRootNode);
				is.close();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static EmsNode readXmlFromFilePath(String aFilePath)
	{
		return readXmlFromFilePath(aFilePath, null);
	}
	
	public static EmsNode readXmlFromFilePath(String aFilePath, EmsNode aRootNode)
	{
		EmsNode result = null;
		File file = new File(aFilePath);
		
		if (!file.exists())
			result = null;
		else
		{
			try {
				InputStream is = new FileInputStream(file);
				result = EmsReader.readXmlFromStream(is, aRootNode);
				is.close();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static EmsNode readXmlFromString(String aString)
	{
		return readXmlFromString(aString, null);
	}
	
	public static EmsNode readXmlFromString(String aString, EmsNode aRootNode)
	{
		EmsNode result = null;
		
		try {
			InputStream is;

			is = new ByteArrayInputStream(aString.getBytes("utf8"));
			result = EmsReader.readXmlFromStream(is, aRootNode);
			is.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static EmsNode readXmlFromStream(InputStream aStream)
	{
		return readXmlFromStream(aStream, null);
	}
	
	public static EmsNode readXmlFromStream(InputStream aStream, EmsNode aRootNode)
	{
		return readXmlFromInputSource(new InputSource(aStream), aRootNode);
	}
	
	public static EmsNode readXmlFromReader(Reader aReader)
	{
		return readXmlFromReader(aReader, null);
	}
	
	public static EmsNode readXmlFromReader(Reader aReader, EmsNode aRootNode)
	{
		return readXmlFromInputSource(new InputSource(aReader), aRootNode);
	}
	
	public static EmsNode readXmlFromInputSource(InputSource aInputSource)
	{
		return readXmlFromInputSource(aInputSource, null);
	}
	
	public static EmsNode readXmlFromInputSource(InputSource aInputSource, EmsNode aRootNode)
	{
		EmsNode result = null;
		// A new factory and parser are built on each call, so no parser state is shared between
		// calls.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser;
		try {
			saxParser = factory.newSAXParser();
		
			XMLReader reader = saxParser.getXMLReader();
			// External entities and DTDs resolve to empty content instead of being fetched
			reader.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			XmlContentHandler content_handler = new XmlContentHandler();
			// Set before parsing so that startElement can reuse the caller's node for the document
			// element.
			content_handler.mRootNode = aRootNode;
			reader.setContentHandler(content_handler);
			reader.parse(aInputSource);
			
			// Reached only when parse did not throw; on an exception, result stays null even if
			// part of the tree was built.
			result = content_handler.getEmsRootRow();
		} 
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		} 
		catch (SAXException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	

	/**
	 * Builds the tree from SAX events, using mNode as a cursor that moves down in startElement and
	 * back up in endElement.
	 */
	private static class XmlContentHandler implements ContentHandler
	{
		/**
		 * The element that is currently open; it is null before the document element starts.
		 */
		EmsNode mNode = null;
		EmsNode mRootNode = null;
		
		
		@Override
		public void characters(char[] data, int offset, int length) throws SAXException 
		{
			if (mNode != null)
			{
				// Chunks are appended untrimmed, because SAX may split one text run across
				// several calls; the whole value is trimmed when the element ends. Text after a
				// child element closes is appended to the parent's value, because mNode has
				// already moved back up.
				String value = new String(data, offset, length);
				String old_value = mNode.getValue();
				if (old_value != null)
				{
					value = old_value + value;
				}
				
				mNode.setValue(value);
			}
		}

		@Override
		public void endDocument() throws SAXException 
		{
			mNode = null;
		}

		@Override
		public void endPrefixMapping(String arg0) throws SAXException {}

		@Override
		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException {}

		@Override
		public void processingInstruction(String target, String data)
				throws SAXException {}

		@Override
		public void setDocumentLocator(Locator locator) {}

		@Override
		public void skippedEntity(String name) throws SAXException {}

		@Override
		public void startDocument() throws SAXException 
		{
			mNode = null;
		}

		@Override
		public void startPrefixMapping(String prefix, String uri) throws SAXException {}

		@Override
		public void endElement(String uri, String localName, String qName) 
				throws SAXException 
		{
			if (mNode != null)
			{
				// Example: the chunks "  ab" and "c \n" were joined to "  abc \n", which is stored
				// here as "abc".
				String value = mNode.getValue();
				if (value != null)
				{
					mNode.setValue(value.trim());
				}
				// onReadFinished sees the trimmed value, and it runs before the cursor moves up to
				// the parent.
				mNode.onReadFinished();
				mNode = mNode.getParent();
			}
		}

		@Override
		public void startElement( String uri, String localName,
	      		  String qName, Attributes atts ) throws SAXException
		{
			EmsNode new_node;
			
			// The cursor is null only when no element is open yet, so this branch handles the
			// document element.
			if (mNode == null)
			{
				if (mRootNode == null)
				{
					mRootNode = new EmsNode(qName);
				}
				else
				{
					mRootNode.setName(qName);
				}
				
				new_node = mRootNode;
			}
			else
			{
				// The parent builds the child from the tag name and attributes; setAllAttributes
				// below then applies the same attributes to it.
				new_node = mNode.createChild(qName, atts);
			}
			
			mNode = new_node;
			
			// Clears any value left on a reused root node so that characters starts from empty
			// text. onReadStart then runs before the attributes are set.
			mNode.setValue(null);
			mNode.onReadStart();
			mNode.setAllAttributes(atts);
		}
		
		public EmsNode getEmsRootRow()
		{
			return mRootNode;
		}
	}
}
