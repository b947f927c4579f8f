/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive (outside code that no registry
 * serves): an element of a SOAP reply that holds text only; toString gives the text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String _namespace;
	private final String _name;
	private final String _value;

	public SoapPrimitive(String aNamespace, String aName, String aValue) {
		_namespace = aNamespace;
		_name = aName;
		_value = aValue;
	}

	public String getNamespace() {
		return _namespace;
	}

	public String getName() {
		return _name;
	}

	@Override
	public String toString() {
		return _value;
	}
}
