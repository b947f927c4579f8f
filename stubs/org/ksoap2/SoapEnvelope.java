/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope (outside code that no registry serves), written from
 * its callers: the SOAP version constants and the body going out and coming in. It writes the
 * envelope around the body and reads the body out of a reply; SoapSerializationEnvelope fills in
 * how a body is written and read. VER10 and VER11 both write the SOAP 1.1 envelope namespace.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class SoapEnvelope {

	public static final int VER10 = 100;
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public Object bodyIn;
	public int version;

	public SoapEnvelope(int aVersion) {
		version = aVersion;
	}

	public void setOutputSoapObject(Object aSoapObject) {
		bodyOut = aSoapObject;
	}

	/** The request document: the envelope with bodyOut in its body. */
	public String toXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV)
				.append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>");
		writeBody(xml);
		return xml.append("</soap:Body></soap:Envelope>").toString();
	}

	/** Reads a reply document and keeps its body's first element in bodyIn; a fault is thrown. */
	public void parse(InputStream aReply) throws IOException {
		Element body = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(aReply).getDocumentElement();
			body = firstChildElement(root, "Body");
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
		}
		Element content = body == null ? null : firstChildElement(body, null);
		if (content == null) {
			throw new IOException("SOAP reply without a body");
		}
		if ("Fault".equals(content.getLocalName())) {
			Element reason = firstChildElement(content, "faultstring");
			throw new IOException("SOAP fault: " + (reason == null ? content.getTextContent() : reason.getTextContent().trim()));
		}
		bodyIn = readBody(content);
	}

	protected abstract void writeBody(StringBuilder aXml);

	protected abstract Object readBody(Element aContent);

	/** The first child element with the given local name, or the first of all when the name is null. */
	protected static Element firstChildElement(Element aParent, String aLocalName) {
		for (Node n = aParent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (aLocalName == null || aLocalName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	public static String escape(String aText) {
		StringBuilder out = new StringBuilder(aText.length());
		for (int i = 0; i < aText.length(); i++) {
			char c = aText.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
