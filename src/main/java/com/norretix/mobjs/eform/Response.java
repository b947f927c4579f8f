/*
 * Holds a response text, its result and an optional Signature, and converts them to and from a
 * binary layout and an XML-like text fragment. The layout is the response text, then the result,
 * then a short flag and a Signature when the flag is non-zero; the flag and Signature are present
 * only when the form version is "1.5" or later. Both importFromBinary overloads and exportToBinary
 * must keep this order.
 */
package com.norretix.mobjs.eform;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Response implements MappingObject {
	
	private String _result;
	private String _response;
	private Signature _signature;
	
	private String _version;

	public Response() {
		_version = EmsForm.CURRENT_VERSION;
		_result = "";
		_response = "";
		_signature = null;
	}

	public void setResult(String result) { _result = result; }
	public String getResult() { return _result; }

	public void setResponse(String ent) { _response = ent; }
	public String getResponse() { return _response; }
	
	public void setSignature(Signature aSignature) { _signature = aSignature; }
	public Signature getSignature() { return _signature; }

	/**
	 * Uses a CDATA body only for non-empty response text; the signature never appears in the text.
	 */
	public String toString() {
		if (!getResponse().equals("")) {
			return "\t<response result=\"" + _result + "\"><![CDATA[" + getResponse() + "]]></response>";
		} else {
			return "\t<response result=\"" + _result + "\" />";
		}
	}
	public Object clone() {
		Response response = new Response();
		response.setResult(getResult());
		response.setResponse(getResponse());
		if (getSignature() != null) response.setSignature((Signature) getSignature().clone());
		response.setFormVersion(getFormVersion());
		return response;
	}

    public void importFromBinary(Buffer buf) throws IOException {
    	setResponse(buf.readUniString());
    	_result = buf.readUniString();
    	// signature
    	_signature = null;
    	if (getFormVersion().compareTo("1.5") >= 0) {
	    	boolean has_signature = (buf.readShort() != 0);
	    	if (has_signature) {
	    		_signature = new Signature();
	    		_signature.importFromBinary(buf);
	    	}
    	}
    }
	public void importFromBinary(InputStream bin) throws IOException {
		setResponse(BinaryUtil.readUniString(bin));
		_result = BinaryUtil.readUniString(bin);
    	// signature
    	_signature = null;
    	if (getFormVersion().compareTo("1.5") >= 0) {
	    	boolean has_signature = (BinaryUtil.readShort(bin) != 0);
	    	if (has_signature) {
	    		_signature = new Signature();
	    		_signature.importFromBinary(bin);
	    	}
    	}
	}
    
	public void exportToBinary(OutputStream bout) throws IOException {
		BinaryUtil.writeUniString(bout, getResponse());
		BinaryUtil.writeUniString(bout, _result);
    	// signature
    	if (getFormVersion().compareTo("1.5") >= 0) {
	    	// Writes 1 when a signature follows and 0 otherwise; the readers test the flag with !=
	    	// 0.
	    	BinaryUtil.writeShort(bout, (_signature != null) ? 1 : 0);
	    	if (_signature != null) _signature.exportToBinary(bout);
    	}
	}
	
	//package-level
	void setFormVersion(String aVersion) { _version = aVersion; }
	protected String getFormVersion() { return _version; }
}
