/*
 * Holds a named operation with a result string and an operation text, and moves it to and from a
 * binary layout of three Unicode strings and a one-line XML-like text. The layout is fixed as
 * operation text, then name, then result, and does not depend on the form version, which is only
 * stored and passed on by clone.
 */
package com.norretix.mobjs.eform;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Operation implements MappingObject {
	
	private String _name;
	private String _result;
	private String _operation;
	
	private String _version;

	public Operation() {
		_version = EmsForm.CURRENT_VERSION;
		_name = "";
		_result = "";
		_operation = "";
	}

	public void setName(String name) { _name = name; }
	public String getName() { return _name; }

	public void setResult(String result) { _result = result; }
	public String getResult() { return _result; }

	public void setOperation(String ent) { _operation = ent; }
	public String getOperation() { return _operation; }
	
	/**
	 * Only the name and result appear in the text; the operation text is left out.
	 */
	public String toString() {
		return "\t<operation name=\"" + _name + "\" result=\"" + _result + "\"/>";
	}
	public Object clone() {
		Operation operation = new Operation();
		operation.setName(getName());
		operation.setResult(getResult());
		operation.setOperation(getOperation());
		operation.setFormVersion(getFormVersion());
		return operation;
	}

    /**
     * Reads the three strings in the same order that exportToBinary writes them.
     */
    public void importFromBinary(Buffer buf) throws IOException {
    	setOperation(buf.readUniString());
    	_name = buf.readUniString();
    	_result = buf.readUniString();
    }
	public void importFromBinary(InputStream bin) throws IOException {
		setOperation(BinaryUtil.readUniString(bin));
		_name = BinaryUtil.readUniString(bin);
		_result = BinaryUtil.readUniString(bin);
	}
    
	public void exportToBinary(OutputStream bout) throws IOException {
		BinaryUtil.writeUniString(bout, getOperation());
		BinaryUtil.writeUniString(bout, _name);
		BinaryUtil.writeUniString(bout, _result);
	}
	
	//package-level
	void setFormVersion(String aVersion) { _version = aVersion; }
	protected String getFormVersion() { return _version; }
}
