/*
 * Extends ComAppreciation with a description, two picture file paths and a completion flag, and
 * sets the data type to 1 in both constructors. Its binary form is the parent's binary form
 * followed by these four fields. Export and both imports call the parent first, so the parent's
 * layout must be read and written before these fields. The picture helpers check the file system
 * on every call through FileStatusResolver.
 */
package com.norretix.mobjs.lbs;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import platform.depended.FileStatusResolver;

public class ProAppreciation extends ComAppreciation {
	private String           _description = "";
	/**
	 * An empty string means no picture is set.
	 */
	private String 			 _picture1 = "";
	private String			 _picture2 = "";
	/**
	 * If user Appreciation is completed
	 */
	private boolean          _completed = false;

	/**
	 * setDataType(1) runs after super(), so whatever type the parent constructor set is replaced
	 * by 1.
	 */
	public ProAppreciation(){
		super();
		_description = "";
		_picture1 = "";
		_picture2 = "";
		_completed = false;
		setDataType(1);
	}
	/**
	 * The parent constructor copies the inherited fields, and the data type is forced to 1
	 * whatever the source held.
	 */
	public ProAppreciation(ProAppreciation copied){
		super(copied);
		setDescription(copied.getDescription());
		setPicture1(copied.getPicture1());
		setPicture2(copied.getPicture2());
		setCompleted(copied.isCompleted());
		setDataType(1);
	}
	
	public void setDescription(String aDesc)
	{_description = aDesc;}
	public String getDescription()
	{return _description;}
	
	public void setPicture1(String aPicture1)
	{_picture1 = aPicture1;}
	public String getPicture1()
	{return _picture1;}
	
	public void setPicture2(String aPicture2)
	{_picture2 = aPicture2;}
	public String getPicture2()
	{return _picture2;}
	
	/**
	 * Each path counts only if it is non-empty and the file exists. The empty check runs first, so
	 * the resolver is never asked about an empty path.
	 */
	public boolean hasPicture(){
		return ((!_picture1.equals("")&&FileStatusResolver.isFileExist(_picture1))||(!_picture2.equals("")&&FileStatusResolver.isFileExist(_picture2)));
	}
	
	/**
	 * Applies the same test as hasPicture in picture1, picture2 order, returning zero to two
	 * paths. For example, if only picture2's file exists, the result holds just picture2.
	 */
	public Vector getValidPictures(){
		Vector pictures = new Vector();
		if(!_picture1.equals("")&&FileStatusResolver.isFileExist(_picture1))
		{pictures.addElement(_picture1);}
		if(!_picture2.equals("")&&FileStatusResolver.isFileExist(_picture2))
		{pictures.addElement(_picture2);}
		return pictures;
	}
	
	public void setCompleted(boolean aCompleted)
	{_completed = aCompleted;}
	public boolean isCompleted()
	{return _completed;}
	
	/**
	 * Both picture paths are written as separate picture elements even when empty, and the type
	 * attribute shows getDataType.
	 */
	public String toString(){
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<appreciation id=\"";
		xml += getID();
		xml += "\" appreciation_id=\"";
		xml += getAppreciationID();
		xml += "\" created_date=\"";
		xml += getCreatedDate();
		xml += "\" created_time=\"";
		xml += getCreatedTime();
		xml += "\" version=\"";
		xml += getVersion();
		xml += "\" type=\"";
		xml += getDataType();
		xml += "\">\n";
		xml += ("\t<owner><![CDATA["+getOwner()+"]]></owner>\n");
		xml += ("\t<appreciator><![CDATA["+getAppreciator()+"]]></appreciator>\n");
		xml += ("\t<appraisal><![CDATA["+getAppraisal()+"]]></appraisal>\n");
		xml += ("\t<description><![CDATA["+getDescription()+"]]></description>\n");
		xml += ("\t<picture><![CDATA["+getPicture1()+"]]></picture>\n");
		xml += ("\t<picture><![CDATA["+getPicture2()+"]]></picture>\n");
		xml += ("\t<grade><![CDATA["+getGrade()+"]]></grade>\n");
		xml += "</appreciation>";
		return xml;
	}
	
	public Object clone(){
		return new ProAppreciation(this);
	}
	
	/**
	 * Reads the parent's fields, then these four in export order. The version becomes "1.0" only
	 * when the data type read is 1; otherwise it stays as the parent import left it.
	 */
	public void importFromBinary(Buffer buf) throws IOException{
		super.importFromBinary(buf);
		_description = buf.readUniString();
		_picture1 = buf.readUniString();
		_picture2 = buf.readUniString();
		_completed = (buf.readShort()==1);
		if(getDataType()==1)
		{setVersion("1.0");}
	}
	public void importFromBinary(InputStream aIn) throws IOException{
		super.importFromBinary(aIn);
		_description = BinaryUtil.readUniString(aIn);
		_picture1 = BinaryUtil.readUniString(aIn);
		_picture2 = BinaryUtil.readUniString(aIn);
		_completed = (BinaryUtil.readShort(aIn)==1);
		if(getDataType()==1)
		{setVersion("1.0");}
	}
	/**
	 * The completion flag is written as a short 1 or 0 to match the ==1 test on import.
	 */
	public void exportToBinary(OutputStream aOut) throws IOException{
		super.exportToBinary(aOut);
		BinaryUtil.writeUniString(aOut, _description);
		BinaryUtil.writeUniString(aOut, _picture1);
		BinaryUtil.writeUniString(aOut, _picture2);
		BinaryUtil.writeShort(aOut, (_completed?1:0));
	}
}
