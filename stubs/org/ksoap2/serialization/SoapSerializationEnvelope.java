/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (outside code that no
 * registry serves), written from its callers. The body going out is a SoapObject: the method element
 * with one child per property, in the order they were added. With dotNet the method element
 * declares its namespace as the default one, so its children are in it too (as .NET services read
 * them); otherwise the method is prefixed and its children are unqualified. The reply's body element
 * is read back into a SoapObject whose text-only children are SoapPrimitive.
 */
package org.ksoap2.serialization;

import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int aVersion) {
		super(aVersion);
	}

	/**
	 * The reply's result: null when the response element is empty, its only property when it has
	 * one (a SoapPrimitive for a text result), else all properties in a Vector.
	 */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject)) {
			return bodyIn;
		}
		SoapObject response = (SoapObject) bodyIn;
		if (response.getPropertyCount() == 0) {
			return null;
		}
		if (response.getPropertyCount() == 1) {
			return response.getProperty(0);
		}
		Vector<Object> all = new Vector<Object>();
		for (int i = 0; i < response.getPropertyCount(); i++) {
			all.add(response.getProperty(i));
		}
		return all;
	}

	@Override
	protected void writeBody(StringBuilder aXml) {
		SoapObject method = (SoapObject) bodyOut;
		String ns = method.getNamespace() == null ? "" : escape(method.getNamespace());
		String tag = dotNet ? method.getName() : "n0:" + method.getName();
		aXml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(ns).append("\">");
		for (int i = 0; i < method.getPropertyCount(); i++) {
			PropertyInfo p = method.getPropertyInfo(i);
			if (p.getValue() == null) {
				aXml.append('<').append(p.getName()).append(" xsi:nil=\"true\"/>");
			} else {
				aXml.append('<').append(p.getName()).append('>').append(escape(p.getValue().toString()))
						.append("</").append(p.getName()).append('>');
			}
		}
		aXml.append("</").append(tag).append('>');
	}

	@Override
	protected Object readBody(Element aContent) {
		SoapObject object = new SoapObject(aContent.getNamespaceURI(), aContent.getLocalName());
		for (Node n = aContent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) n;
			PropertyInfo p = new PropertyInfo();
			p.setName(child.getLocalName());
			p.setValue(firstChildElement(child, null) != null ? readBody(child)
					: new SoapPrimitive(child.getNamespaceURI(), child.getLocalName(), child.getTextContent()));
			object.addProperty(p);
		}
		return object;
	}
}
