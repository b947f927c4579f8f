/*
 * Holds one graded appreciation (who gave it, the appraisal text, creation date and time,
 * identifiers and a grade kept within 1 to 5) and serializes it as XML or as a marked binary
 * record. The binary form starts with the "[appreciation]" marker followed by a short type. This
 * lets isValidBuffer and resolveDataType inspect the start of a record before a full
 * importFromBinary. Export and both imports must keep the same field sequence: marker, type,
 * version, owner, ID, appreciation ID, appreciator, appraisal, created date, created time, grade.
 */
package com.norretix.mobjs.lbs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ComAppreciation implements MappingObject {

	/**
	 * Returned by resolveDataType when the header cannot be read, and the starting value of _type.
	 */
	public static final int UNKNOW_TYPE = 99;
	public static final int COMMON_TYPE = 0;
	
	public final static int PRO_TYPE = 1;
	
	public final static String CURRENT_VERSION = "1.0";
	
	public final static int MIN_GRADE = 1;
	public final static int MAX_GRADE = 5;

	
	/*Resolve Utility Function*/
	public static boolean isValidBuffer(byte[] aBuffer)
	{
		// Reads only the leading string, and any read failure, including a null array, yields
		// false. The comparison below is case-sensitive, unlike the case-insensitive marker check
		// in importFromBinary.
		String tmp = null;
		ByteArrayInputStream bin = null;
		try {
			bin = new ByteArrayInputStream(aBuffer);
			tmp = BinaryUtil.readUniString(bin);
			bin.close();
			
		} catch(Exception ex) {
			try {bin.close();} catch(Exception iex) {}
			return false;
		}
		
		return tmp.equals(ComAppreciation.HEAD);
	}
	
	public static int resolveDataType(final Buffer aBuffer)
	{
		int type = ComAppreciation.UNKNOW_TYPE;
		try
		{
			// Records the position, skips the marker, reads the type and seeks back, so a caller
			// can peek at the type and then import from the same start. If any read throws, the
			// seek back is skipped and 99 is returned.
			int idx = aBuffer.getCurrentSeekIdx();
			aBuffer.readUniString();//head
			type = aBuffer.readShort();
			aBuffer.seekToHere(idx);
		}
		catch(Exception ex)
		{
		}
		return type;
	}
	
	private static final String HEAD = "[appreciation]";
	
	private int _type = UNKNOW_TYPE;
	private String _version;
	private String _owner;
	private String _id;
	
	private String _appreciation_id;
	
	private String _appreciator;
	private String _appraisal;
	
	private String _created_date;
	private String _created_time;
	
	private int _grade;

	
	/**
	 * Defaults give version 1.0, empty strings, the lowest grade and the common type.
	 */
	public ComAppreciation() 
	{
		_version = CURRENT_VERSION;
		_owner = "";
		_id = "";
		
		_appreciation_id = "";
		
		_appreciator = "";
		_appraisal = "";
		
		_created_date = "";
		_created_time = "";
		
		_grade = MIN_GRADE;
		
		setDataType(COMMON_TYPE);
	}
	
	/**
	 * Copies through the setters, so the grade passes through the clamp again.
	 */
	public ComAppreciation(final ComAppreciation copied) 
	{
		setDataType(copied.getDataType());
		setVersion(copied.getVersion());
		setOwner(copied.getOwner());
		setID(copied.getID());
		setAppreciationID(copied.getAppreciationID());
		
		setAppreciator(copied.getAppreciator());
		setAppraisal(copied.getAppraisal());
		
		setCreatedDate(copied.getCreatedDate());
		setCreatedTime(copied.getCreatedTime());
		
		setGrade(copied.getGrade());
	}
	
	protected final void setDataType(int aType) {_type = aType;}
	public int getDataType() {return _type;}
	
	
	protected final void setVersion(String aVersion) {_version = aVersion;}
	public String getVersion() {return _version;}
	
	public void setOwner(String aOwner) {_owner = aOwner;}
	public String getOwner() {return _owner;}
	
	public void setID(String aId) {_id = aId;}
	public String getID() {return _id;}
	
	public void setAppreciationID(String aAppreciationId) {_appreciation_id = aAppreciationId;}
	public String getAppreciationID() {return _appreciation_id;}
	
	public void setAppreciator(String aAppreciator) {_appreciator = aAppreciator;}
	public String getAppreciator() {return _appreciator;}
	
	public void setAppraisal(String aAppraisal) {_appraisal = aAppraisal;}
	public String getAppraisal() {return _appraisal;}
	
	public void setCreatedDate(String aCreatedDate) {_created_date = aCreatedDate;}
	public String getCreatedDate() {return _created_date;}
	
	public void setCreatedTime(String aCreatedTime) {_created_time = aCreatedTime;}
	public String getCreatedTime() {return _created_time;}
	
	/**
	 * Joined with one space, so two empty parts give a single space.
	 */
	public String getCreatedDateTime(){return _created_date + " " + _created_time;}

	/**
	 * Clamps into MIN_GRADE..MAX_GRADE: 7 becomes 5, and 0 or a negative value becomes 1.
	 */
	public void setGrade(int aGrade) {
		_grade = aGrade;
		if(_grade>ComAppreciation.MAX_GRADE)
			_grade = ComAppreciation.MAX_GRADE;
		else if(_grade<ComAppreciation.MIN_GRADE)
			_grade = ComAppreciation.MIN_GRADE;
	}
	public int getGrade() {return _grade;}

	
	public String toString()
	{
		// Identifiers, timestamps, version and numeric type go into attributes, and text fields
		// and the grade into CDATA elements, inserted unescaped.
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
		xml += ("\t<owner><![CDATA[" + getOwner() + "]]></owner>\n");
		xml += ("\t<appreciator><![CDATA[" + getAppreciator() + "]]></appreciator>\n");
		xml += ("\t<appraisal><![CDATA[" + getAppraisal() + "]]></appraisal>\n");
		xml += ("\t<grade><![CDATA[" + getGrade() + "]]></grade>\n");
		xml += "</appreciation>";
		return xml;
	}

	public Object clone() {
		return new ComAppreciation(this);
	}

	public void importFromBinary(Buffer buf) throws IOException {
		// Rejects data whose first string does not match the marker in any letter case, then reads
		// the fields in export order. The grade is stored as read, without the clamp that setGrade
		// applies.
		if(!buf.readUniString().equalsIgnoreCase(HEAD))
			throw new IOException("Non recognized binary format");
		
		_type = buf.readShort();
		_version = buf.readUniString();		
		_owner = buf.readUniString();
		_id = buf.readUniString();
		_appreciation_id = buf.readUniString();
		_appreciator = buf.readUniString();
		_appraisal = buf.readUniString();
		
		_created_date = buf.readUniString();
		_created_time = buf.readUniString();

		_grade = buf.readInteger();
		
		// For the common type, the version that was read is replaced by CURRENT_VERSION.
		if(getDataType()==ComAppreciation.COMMON_TYPE)
			setVersion(CURRENT_VERSION);
	}

	/**
	 * Stream counterpart of the buffer import, with the same marker check, field order and version
	 * rule.
	 */
	public void importFromBinary(InputStream aIn) throws IOException {	
		if(!BinaryUtil.readUniString(aIn).equalsIgnoreCase(HEAD))
			throw new IOException("Non recognized binary format");
		
		_type = BinaryUtil.readShort(aIn);
		_version = BinaryUtil.readUniString(aIn);
		_owner = BinaryUtil.readUniString(aIn);
		_id = BinaryUtil.readUniString(aIn);
		_appreciation_id = BinaryUtil.readUniString(aIn);
		_appreciator = BinaryUtil.readUniString(aIn);
		_appraisal = BinaryUtil.readUniString(aIn);
		
		_created_date = BinaryUtil.readUniString(aIn);
		_created_time = BinaryUtil.readUniString(aIn);
		
		_grade = BinaryUtil.readInteger(aIn);
		
		if(getDataType()==ComAppreciation.COMMON_TYPE)
			setVersion(CURRENT_VERSION);
	}

	public void exportToBinary(OutputStream aOut) throws IOException {
		BinaryUtil.writeUniString(aOut, HEAD);

		// The type is narrowed to a short to match the readShort calls on import.
		BinaryUtil.writeShort(aOut, (short)_type);
		BinaryUtil.writeUniString(aOut, _version);
		BinaryUtil.writeUniString(aOut, _owner);
		BinaryUtil.writeUniString(aOut, _id);
		BinaryUtil.writeUniString(aOut, _appreciation_id);
		BinaryUtil.writeUniString(aOut, _appreciator);
		BinaryUtil.writeUniString(aOut, _appraisal);
		
		BinaryUtil.writeUniString(aOut, _created_date);
		BinaryUtil.writeUniString(aOut, _created_time);

		BinaryUtil.writeInteger(aOut, _grade);
	}
}
