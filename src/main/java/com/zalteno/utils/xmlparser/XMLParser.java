/*
 * Base class for SAX-driven XML handlers: subclasses implement the element start and end
 * callbacks, and the parse methods feed a string, bytes, gzip stream, stream or reader down to one
 * XMLReader that reports back to this object. A root parser can hand parsing over to child parsers
 * pushed onto its receiver stack; every element event goes to the top child, or to the root itself
 * when the stack is empty. Children forward stack operations and text access to the root, so all
 * share the root's one text buffer.
 */
package com.zalteno.utils.xmlparser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Stack;
import java.util.zip.GZIPInputStream;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public abstract class XMLParser implements ContentHandler {
    /**
     * Charset name used by the one-argument parse methods and by parseString to encode its text.
     */
    public static final String defaultEncode = "utf8";

    public abstract void onReceiveElementStart(String aElementName, Attributes aAttributes);
    public abstract void onReceiveElementFinished(String aElementName);

    /**
     * Text collected by characters(); getValue and cleanValue read and clear the root parser's
     * buffer rather than a child's.
     */
    private StringBuilder _value = new StringBuilder();
    private XMLParser _parent = null;
    private XMLReader _parser = null;
    private Stack<XMLParser> _receivers = new Stack<XMLParser>();

    public XMLParser() {
        try {
            // If no reader can be created, _parser stays null and every parse method silently does
            // nothing.
            this._parser = XMLReaderFactory.createXMLReader();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        if (this._parser != null) {
            this._parser.setContentHandler(this);
            // 不解析外部实体
            try {
                this._parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                this._parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
    }

    public void parseReader(java.io.Reader aReader) throws IOException, SAXException {
        InputSource insrc = null;
        if (aReader != null && this._parser != null) {
            insrc = new InputSource(aReader);
            this._parser.parse(insrc);
        }
    }

    public void parseInputStream(InputStream aStream, String encode) throws UnsupportedEncodingException, IOException, SAXException {
        if (aStream != null) {
            // Closing the reader after a successful parse also closes aStream.
            java.io.Reader reader = new InputStreamReader(aStream, encode);
            this.parseReader(reader);
            reader.close();
        }
    }

    public void parseInputStream(InputStream aStream) throws UnsupportedEncodingException, IOException, SAXException {
        this.parseInputStream(aStream, defaultEncode);
    }

    public void parseGZInputStream(InputStream aStream) throws IOException, SAXException {
        if (aStream != null) {
            // Gzip data is decompressed and then decoded with defaultEncode.
            InputStream iStream = new GZIPInputStream(aStream);
            this.parseInputStream(iStream);
            iStream.close();
        }
    }

    public void parseBytes(byte[] aData) throws UnsupportedEncodingException, IOException, SAXException {
        if (aData != null) {
            InputStream stream = new ByteArrayInputStream(aData);
            this.parseInputStream(stream);
            stream.close();
        }
    }

    public void parseBytes(byte[] aData, String encode) throws UnsupportedEncodingException, IOException, SAXException {
        if (aData != null) {
            InputStream stream = new ByteArrayInputStream(aData);
            this.parseInputStream(stream, encode);
            stream.close();
        }
    }

    /**
     * 把String转化为Byte[]，然后再调用parseBytes进行解析。
     *
     * @throws org.xml.sax.SAXException
     */
    public void parseString(String aStr) throws UnsupportedEncodingException, IOException, SAXException {
        if (aStr != null) {
            // The string is parsed only when that substring is absent or starts at index 0;
            // otherwise the call returns without parsing or error.
            if (aStr.indexOf("fsockopen") <= 0) {
                this.parseBytes(aStr.getBytes(defaultEncode));
            }
        }
    }

    @Override
    public void characters(char[] data, int start, int length) throws SAXException {
        // SAX may split one text node over several calls, so pieces are appended instead of
        // replacing the buffer.
        this._value.append(data, start, length);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {

    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    @Override
    public void startDocument() throws SAXException {
        this.onReceiveDocumentStart();
    }

    @Override
    public void endDocument() throws SAXException {
        this.onReceiveDocumentFinished();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // The buffer is cleared only after the receiver's start callback, so the receiver can
        // still read the text before this tag there. For <a>x<b>y</b>z</a>, getValue gives "y" at
        // the end of b and "yz" at the end of a.
        this.getReceiver().onReceiveElementStart(localName, atts);
        this.cleanValue();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The receiver is looked up again here, so a child pushed during an element's start
        // callback also receives that element's end, and events return to the root only after pop.
        this.getReceiver().onReceiveElementFinished(localName);
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {

    }

    public void cleanValue() {
        if (this._parent != null) {
            this._parent.cleanValue();
        } else {
            this._value.setLength(0);
        }
    }

    /**
     * 获取XMLParser中的一个值。
     */
    public String getValue() {
        return this._parent != null ? this._parent.getValue() : this._value.toString();
    }

    /**
     * 把子XMLParser压入根XMLParser的接收者栈。
     */
    public void push(XMLParser aReceiver) {
        if (aReceiver != null) {
            // Pushing through a child forwards to the root, so every receiver on the stack has the
            // root as its _parent.
            if (this._parent != null) {
                this._parent.push(aReceiver);
            } else {
                aReceiver._parent = this;
                this._receivers.push(aReceiver);
            }
        }
    }

    public void pop() {
        if (this._parent != null) {
            this._parent.pop();
        } else {
            // Removes the top receiver and detaches it; calling with an empty stack throws
            // EmptyStackException.
            XMLParser parser = this._receivers.pop();
            parser._parent = null;
        }
    }

    /**
     * 返回应该处理数据的子XMLParser，如果没有子XMLParser，则返回this。
     */
    public XMLParser getReceiver() {
        return this._parent != null ? this._parent.getReceiver() : this._receivers.size() > 0 ? this._receivers.lastElement() : this;
    }

    public boolean isRootParser() {
        return this._parent == null;
    }

    /**
     * 记录一些解析日志，需要子类继承实现。
     */
    public void log(String aLog) {
    }

    /**
     * Used as the folder name by logInputStream; subclasses can override it.
     */
    public String getParserName() {
        return "defaultParser";
    }

    /**
     * Called from startDocument and endDocument; empty here so subclasses override only what they
     * need.
     */
    public void onReceiveDocumentStart() {
    }

    public void onReceiveDocumentFinished() {
    }

    /**
     * Reads the whole stream as defaultEncode text, joining lines with "\n" and no trailing
     * newline, and returns a new in-memory stream of that text; it returns null if reading fails.
     */
    private InputStream logInputStream(InputStream aStream) {
        StringBuilder builder = new StringBuilder();
        java.io.Reader reader = null;
        BufferedReader br = null;
        InputStream rebuild_stream = null;
        try {
            reader = new InputStreamReader(aStream, defaultEncode);
            br = new BufferedReader(reader);
            String line = br.readLine();
            while (line != null) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(line);
                line = br.readLine();
            }
            br.close();
            reader.close();
            String content = builder.toString();
            // The rebuilt stream is assigned before any file work, so a failure while creating the
            // log folders or file still returns it.
            rebuild_stream = new ByteArrayInputStream(content.getBytes(defaultEncode));
            File file = new File("c:" + File.separator + "xmlparser_log");
            if (!file.exists() || !file.isDirectory()) {
                file.mkdir();
            }
            File parser_folder = new File(file.getPath() + File.separator + this.getParserName());
            if (!parser_folder.exists() || !parser_folder.isDirectory()) {
                parser_folder.mkdir();
            }
            File log_file = new File(parser_folder.getPath() + File.separator + System.currentTimeMillis() + ".log");
            if (!log_file.exists() || log_file.isDirectory()) {
                log_file.createNewFile();
            }
            FileWriter fw = new FileWriter(log_file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rebuild_stream;
    }
}
