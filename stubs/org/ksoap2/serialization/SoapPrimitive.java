/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive (outside code that no registry
 * serves): an element of a SOAP reply that holds text only; toString gives the text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String _value;

	public SoapPrimitive(String aNamespace, String aName, String aValue) {
		_value = aValue;
	}

	@Override
	public String toString() {
		return _value;
	}
}
