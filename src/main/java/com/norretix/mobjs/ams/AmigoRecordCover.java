package com.norretix.mobjs.ams;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cover attached to a record: a type, a save path and the cover text itself.
 */
public class AmigoRecordCover implements MappingObject
{
    //
    // member
    // 
    private String		_type = "";		// storing data
    private String		_save_path = "";	// storing data
    private String		_record_cover = "";	// storing data

    // constructor
    public AmigoRecordCover() 
    {
	_type = "";		// storing data
	_save_path = "";	// storing data
	_record_cover = "";	// storing data
    }

    // set & get record_cover type
    public void setType(String type)
    {
	_type = type;
    }

    public String getType()
    {
	return _type;
    }

    // get save path
    public void setSavePath(String save_path)
    {
	_save_path = save_path;
    }

    public String getSavePath()
    {
	return _save_path;
    }

    // set & get record_cover
    public void setRecordCover(String record_cover)
    {	
	_record_cover = record_cover;
    }

    public String getRecordCover()
    {
	return _record_cover;
    }

    // string serialize
    @Override
    public String toString()
    {
	String r = "";
    
	// Attribute values are escaped; a CDATA end marker in the text is split across two sections.
	r += "\t<record_cover type=\"" +escapeAttr(getType())+ "\" save_path=\"" +escapeAttr(getSavePath())+"\">"+
	"<![CDATA[" +String.valueOf(getRecordCover()).replace("]]>", "]]]]><![CDATA[>")+ "]]></record_cover>\n";
        
	return r;
    }

    // escape a value for use inside a double-quoted XML attribute
    static String escapeAttr(String s)
    {
	return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
	    .replace(">", "&gt;").replace("\"", "&quot;");
    }

    // clone this cover
    @Override
    public Object clone()
    {
	// All three fields are strings, so copying the references gives a full copy.
	AmigoRecordCover cover = new AmigoRecordCover();
	
	cover.setType(getType());
	cover.setSavePath(getSavePath());
	cover.setRecordCover(getRecordCover());
    
	return cover;
    }

    // binary serialize
    @Override
    public void importFromBinary(Buffer buf) throws IOException
    {
        // The binary order is type, cover, save path, which differs from the declaration order.
        // Export must write the same order.
        _type = buf.readUniString();
        setRecordCover(buf.readUniString());
        _save_path = buf.readUniString();
    }

    @Override
    public void importFromBinary(InputStream bin) throws IOException
    {
	_type = BinaryUtil.readUniString(bin);
	setRecordCover(BinaryUtil.readUniString(bin));
	_save_path = BinaryUtil.readUniString(bin);
    }

    @Override
    public void exportToBinary(OutputStream bout) throws IOException
    {
	BinaryUtil.writeUniString(bout, _type);
	BinaryUtil.writeUniString(bout, getRecordCover());
	BinaryUtil.writeUniString(bout, _save_path);
    }
}
