/*
 * Holds an airport's code, name and category and maps them to and from a binary stream. The layout
 * is the code and then the name, with the category appended only when the spec version is "1.2". A
 * reader must be set to the same version as the writer, or the fields that follow shift.
 */
package com.zalteno.airlines.model;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlightAirport implements MappingObject {
	private String _category = "";
	private String _name = "";
	private String _code = "";
	private String _version = FlightSchedule.CURRENT_SPEC_VERSION;

	public FlightAirport() {
		_name = "";
		_code = "";
	}

	public void setName(String aName) {
		_name = aName;
	}

	public String getName() {
		return (_name);
	}

	public void setCode(String aCode) {
		_code = aCode;
	}

	public String getCode() {
		return (_code);
	}

	public void setCategory(String aValue) {
		_category = aValue;
	}

	public String getCategory() {
		return _category;
	}

	/**
	 * Copies all four fields, including the spec version, so the copy serializes with the same
	 * layout.
	 */
	public Object clone() {
		FlightAirport airport = new FlightAirport();
		airport.setName(getName());
		airport.setCode(getCode());
		airport.setCategory(getCategory());
		airport.setSpecVersion(getSpecVersion());
		return (airport);
	}

	public void exportToBinary(OutputStream bout) throws IOException {
		BinaryUtil.writeUniString(bout, _code);
		BinaryUtil.writeUniString(bout, _name);
		if (_version.equals("1.2")) {
			BinaryUtil.writeUniString(bout, _category);
		}
	}

	/**
	 * Reads in export order; under any version other than "1.2" the category keeps its current
	 * value.
	 */
	public void importFromBinary(Buffer buf) throws IOException {
		_code = buf.readUniString();
		_name = buf.readUniString();
		if (_version.equals("1.2")) {
			_category = buf.readUniString();
		}
	}

	public void importFromBinary(InputStream bin) throws IOException {
		_code = BinaryUtil.readUniString(bin);
		_name = BinaryUtil.readUniString(bin);
		if (_version.equals("1.2")) {
			_category = BinaryUtil.readUniString(bin);
		}
	}

	void setSpecVersion(String aVersion) {
		_version = aVersion;
	}

	protected String getSpecVersion() {
		return _version;
	}
}
