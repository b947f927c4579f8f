/*
 * Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo (outside code that no registry
 * serves): one named parameter of a SOAP call, with the members its callers use.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

	public String name;
	public Object value;

	public void setName(String aName) {
		name = aName;
	}

	public String getName() {
		return name;
	}

	public void setValue(Object aValue) {
		value = aValue;
	}

	public Object getValue() {
		return value;
	}
}
