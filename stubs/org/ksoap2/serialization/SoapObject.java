/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (outside code that no registry serves):
 * a SOAP element with an ordered list of properties. Going out it is the method called with its
 * parameters; coming back it is an element of the reply whose children are SoapPrimitive (text) or
 * SoapObject (elements).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String _namespace;
	private final String _name;
	private final List<PropertyInfo> _properties = new ArrayList<PropertyInfo>();

	public SoapObject(String aNamespace, String aName) {
		_namespace = aNamespace;
		_name = aName;
	}

	public String getNamespace() {
		return _namespace;
	}

	public String getName() {
		return _name;
	}

	public SoapObject addProperty(PropertyInfo aProperty) {
		_properties.add(aProperty);
		return this;
	}

	public int getPropertyCount() {
		return _properties.size();
	}

	public PropertyInfo getPropertyInfo(int aIndex) {
		return _properties.get(aIndex);
	}

	public Object getProperty(int aIndex) {
		return _properties.get(aIndex).getValue();
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(_name).append('{');
		for (PropertyInfo p : _properties) {
			text.append(p.getName()).append('=').append(p.getValue()).append("; ");
		}
		return text.append('}').toString();
	}
}
